/*
 * Runs on the IntentService worker thread, one request at a time. It finds FILENAME in the app's
 * private files directory and fills a fresh map of the service's default capacity with readFrom.
 * Only after a complete read does it hand that map to AudioCacheService.registerCache, so a failed
 * read never registers anything.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app-private file FILENAME into a new cache and registers it under that name, then
 * replies LOADED, FILE_NOT_FOUND or ERROR with FILENAME and MERGE_AND_DELETE.
 */
public class AudioCacheLoader extends IntentService {
  private static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.extra.FILENAME";
  private static final String EXTRA_MERGE_AND_DELETE = "com.brirenex.lgudaraayuofln.extra.MERGE_AND_DELETE";
  /**
   * Reply actions are this prefix plus the result word, for example the full class name followed
   * by .broadcast.LOADED, so receivers must filter on each full name.
   */
  private static final String BROADCAST = AudioCacheLoader.class.getName() + ".broadcast.";

  public AudioCacheLoader() {
    super("AudioCacheLoader");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    final String fileName = intent.getStringExtra(EXTRA_FILENAME);
    String result = "ERROR";
    if((fileName != null) && (fileName.length() > 0)) {
      final File file = getFileStreamPath(fileName);
      if(!file.exists()) {
        result = "FILE_NOT_FOUND";
      } else {
        final AudioCacheMap cache = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
        try(InputStream in = openFileInput(fileName)) {
          // IOException covers a truncated or unreadable file, and IllegalArgumentException comes
          // from an unknown status name in it; both leave result at ERROR.
          cache.readFrom(in);
          AudioCacheService.registerCache(fileName, cache);
          result = "LOADED";
        } catch (IOException | IllegalArgumentException e) {
          e.printStackTrace();
        }
      }
    }
    final Intent reply = new Intent(BROADCAST + result);
    reply.addCategory(Intent.CATEGORY_DEFAULT);
    reply.putExtra(EXTRA_FILENAME, fileName);
    // Passed back without being read, and false when the request lacks it.
    reply.putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false));
    LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
  }
}
