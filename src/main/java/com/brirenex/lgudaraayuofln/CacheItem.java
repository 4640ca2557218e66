package com.brirenex.lgudaraayuofln;

/**
 * One entry of an AudioCacheMap: the local file name, the download status and progress, and
 * whether the file is in the cache.
 */
public class CacheItem {
  public enum Status { READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

  String fileName = "";
  Status status = Status.READY;
  int progress;
  boolean exists;

  static CacheItem empty() {
    return new CacheItem();
  }
}
