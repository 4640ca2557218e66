/*
 * Runs in the foreground on the IntentService worker thread and records one finished download per
 * request. It uses the map registered under AUDIO_CACHE_FILENAME or, failing that, a throwaway map
 * read from the file. It sets KEY's file name, exists flag and DOWNLOADED status, then writes the
 * whole map back to the file. The caller's autoplay flag and PendingIntent pass through to the
 * SAVED reply unchanged.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SET_DOWNLOADED: marks KEY downloaded to PATH in the cache AUDIO_CACHE_FILENAME (the registered
 * one, else the one in its file) and saves that cache. Always replies: SAVED with KEY, PATH,
 * AUTOPLAY and AUTOPLAY_INTENT, or ERROR with KEY.
 */
public class AudioCacheUpdater extends IntentService {
  private static final int NOTIFICATION_ID = 3;
  private static final String EXTRA = "com.brirenex.lgudaraayuofln.extra.";
  private static final String BROADCAST = AudioCacheUpdater.class.getName() + ".broadcast.";

  public AudioCacheUpdater() {
    super("AudioCacheUpdater");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Started with startForegroundService
    startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "audio_cache")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .build());
    final String fileName = intent.getStringExtra(EXTRA + "AUDIO_CACHE_FILENAME");
    final String key = intent.getStringExtra(EXTRA + "KEY");
    final String path = intent.getStringExtra(EXTRA + "PATH");
    boolean saved = false;
    // An empty PATH is accepted; only a null field or an empty file name skips straight to ERROR.
    if((fileName != null) && (fileName.length() > 0) && (key != null) && (path != null)) {
      try {
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        if(cache == null) {
          // This map is never registered, so it lives only for this request; a missing file leaves
          // it empty before KEY is added.
          cache = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
          if(getFileStreamPath(fileName).exists()) {
            try(InputStream in = openFileInput(fileName)) {
              cache.readFrom(in);
            }
          }
        }
        // Stores what getBaseName returns for PATH; getFilePath later rebuilds a full path by
        // joining that name to the map's cache directory.
        cache.setFilePath(key, AudioCacheService.getBaseName(path));
        // Exists is set before the status, so a status listener that calls isCached already sees
        // true.
        cache.setItemExists(key, true);
        cache.setItemStatus(key, CacheItem.Status.DOWNLOADED);
        try(OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
          cache.writeTo(out);
        }
        saved = true;
      } catch (IOException | IllegalArgumentException e) {
        e.printStackTrace();
      }
    }
    final Intent reply = new Intent(BROADCAST + (saved ? "SAVED" : "ERROR"));
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    reply.putExtra(EXTRA + "KEY", key);
    if(saved) {
      reply.putExtra(EXTRA + "PATH", path);
      reply.putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
      // The cast picks the Parcelable overload of putExtra, and an absent extra is put as null.
      reply.putExtra(EXTRA + "AUTOPLAY_INTENT",
              (PendingIntent) intent.getParcelableExtra(EXTRA + "AUTOPLAY_INTENT"));
    }
    LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
  }
}
