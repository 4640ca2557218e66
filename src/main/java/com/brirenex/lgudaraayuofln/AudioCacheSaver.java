/*
 * Runs in the foreground on the IntentService worker thread and only writes: it looks up a map
 * that AudioCacheService already has registered under FILENAME and serializes it with writeTo. It
 * never creates or loads a map, so a name with nothing registered goes straight to the ERROR
 * reply.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the cache registered under FILENAME to the app-private file of that name, and always
 * replies SAVED or ERROR with FILENAME.
 */
public class AudioCacheSaver extends IntentService {
  /**
   * Differs from the updater's id 3, so both services can be in the foreground with separate
   * notifications.
   */
  private static final int NOTIFICATION_ID = 2;
  private static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.extra.FILENAME";
  private static final String ACTION_SAVED = AudioCacheSaver.class.getName() + ".broadcast.SAVED";
  private static final String ACTION_ERROR = AudioCacheSaver.class.getName() + ".broadcast.ERROR";

  public AudioCacheSaver() {
    super("AudioCacheSaver");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Started with startForegroundService
    startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, "audio_cache")
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .build());
    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
    final AudioCacheMap cache = AudioCacheService.getCache(fileName);
    String action = ACTION_ERROR;
    if(cache != null) {
      // MODE_PRIVATE replaces the file's earlier contents, and writeTo holds the map's lock while
      // writing.
      try(OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
        cache.writeTo(out);
        action = ACTION_SAVED;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    final Intent reply = new Intent(action);
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    reply.putExtra(EXTRA_FILENAME, fileName);
    LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
  }
}
