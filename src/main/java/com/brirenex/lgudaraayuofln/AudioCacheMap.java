package com.brirenex.lgudaraayuofln;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The cached tracks, keyed by their URI, at most capacity of them: adding one more drops the
 * oldest and deletes its file. The saver and updater read a map on worker threads while the
 * service changes it on the main thread, so every access locks the map.
 */
public class AudioCacheMap {
  public interface DeleteListener {
    void onDeleteEnded(String key, String path, boolean deleted);
  }

  static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

  volatile AudioCacheListener.StatusListener statusListener;
  volatile DeleteListener deleteListener;
  private final LinkedHashMap<String, CacheItem> items;

  public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
    this.deleteListener = deleteListener;
    this.items = new LinkedHashMap<String, CacheItem>() {
      @Override
      protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
        if(size() > capacity) {
          deleteFile(eldest.getKey(), eldest.getValue());
          return true;
        }
        return false;
      }
    };
  }

  private void deleteFile(final String key, CacheItem item) {
    if(item.exists && (item.fileName.length() > 0)) {
      final String path = new File(getDirectory(), item.fileName).getAbsolutePath();
      new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
        @Override
        public void onDeleteEnded(boolean success) {
          final DeleteListener listener = deleteListener;
          if(listener != null) {
            listener.onDeleteEnded(key, path, success);
          }
        }
      }).execute(path);
    }
  }

  private CacheItem obtain(String key) {
    CacheItem item = items.get(key);
    if(item == null) {
      item = new CacheItem();
      items.put(key, item);
    }
    return item;
  }

  /**
   * Takes in the other map's items; they replace items under the same key.
   */
  void mergeFrom(AudioCacheMap other) {
    final Map<String, CacheItem> copy;
    synchronized(other) {
      copy = new LinkedHashMap<>(other.items);
    }
    synchronized(this) {
      items.putAll(copy);
    }
  }

  /**
   * Creates the item if missing, and reports the status to the status listener.
   */
  void setItemStatus(String key, CacheItem.Status status) {
    synchronized(this) {
      obtain(key).status = status;
    }
    final AudioCacheListener.StatusListener listener = statusListener;
    if(listener != null) {
      listener.onItemStatusChanged(key, status);
    }
  }

  synchronized void setProgress(String key, int progress) {
    obtain(key).progress = progress;
  }

  void setProgressAndStatus(String key, int progress, CacheItem.Status status) {
    setProgress(key, progress);
    setItemStatus(key, status);
  }

  synchronized void setItemExists(String key, boolean exists) {
    obtain(key).exists = exists;
  }

  /**
   * The stored flag; the file itself is not looked at.
   */
  synchronized boolean isCached(String key) {
    final CacheItem item = items.get(key);
    return (item != null) && item.exists;
  }

  /**
   * A bare file name, the same for the same URI and distinct for distinct ones.
   */
  String createFileName(String uri) {
    return UUID.nameUUIDFromBytes(uri.getBytes()).toString();
  }

  synchronized void setFilePath(String uri, String fileName) {
    obtain(uri).fileName = fileName;
  }

  /**
   * The item's file in the cache directory, or "" when the item or its name is unknown.
   */
  synchronized String getFilePath(String uri) {
    final CacheItem item = items.get(uri);
    if((item == null) || (item.fileName.length() == 0)) {
      return "";
    }
    return new File(getDirectory(), item.fileName).getAbsolutePath();
  }

  /**
   * Android points java.io.tmpdir at the application's cache directory, which no Context is
   * needed to read.
   */
  String getDirectory() {
    return new File(System.getProperty("java.io.tmpdir"), "audio").getAbsolutePath();
  }

  synchronized CacheItem getItem(String uri) {
    final CacheItem item = items.get(uri);
    return (item != null) ? item : CacheItem.empty();
  }

  synchronized boolean hasItem(String uri) {
    return items.containsKey(uri);
  }

  String getItemFileName(String uri) {
    return getItem(uri).fileName;
  }

  CacheItem.Status getStatus(String uri) {
    return getItem(uri).status;
  }

  synchronized void writeTo(OutputStream stream) throws IOException {
    final DataOutputStream out = new DataOutputStream(stream);
    out.writeInt(items.size());
    for(Map.Entry<String, CacheItem> entry : items.entrySet()) {
      final CacheItem item = entry.getValue();
      out.writeUTF(entry.getKey());
      out.writeUTF(item.fileName);
      out.writeUTF(item.status.name());
      out.writeInt(item.progress);
      out.writeBoolean(item.exists);
    }
    out.flush();
  }

  synchronized void readFrom(InputStream stream) throws IOException {
    final DataInputStream in = new DataInputStream(stream);
    for(int n = in.readInt(); n > 0; n--) {
      final CacheItem item = obtain(in.readUTF());
      item.fileName = in.readUTF();
      item.status = CacheItem.Status.valueOf(in.readUTF());
      item.progress = in.readInt();
      item.exists = in.readBoolean();
    }
  }
}
