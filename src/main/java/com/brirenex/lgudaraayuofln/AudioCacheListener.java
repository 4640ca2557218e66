package com.brirenex.lgudaraayuofln;

/**
 * Holds the listener types of the audio cache.
 */
public interface AudioCacheListener {
  interface StatusListener {
    void onItemStatusChanged(String key, CacheItem.Status status);
  }
}
