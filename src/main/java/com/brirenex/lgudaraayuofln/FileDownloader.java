/*
 * Downloads a file from a URI to a path on the IntentService worker thread and reports each stage
 * through local broadcasts: DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED or ERROR. onHandleIntent
 * reads the request extras and calls downloadFile. downloadFile holds a Wi-Fi lock and passes
 * FileFetcher a ProgressTracker that sends the PROGRESS broadcasts. Cancel requests bypass the
 * queue in onStartCommand on the main thread and set the volatile cancelled flags on the service
 * and the tracker, which the worker reads. onCreate must set broadcastManager before any broadcast
 * is sent.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileDownloader extends IntentService {
  /**
   * Listener given to FileFetcher; it turns progress callbacks into PROGRESS broadcasts and tells
   * the fetcher whether a cancel was requested.
   */
  final class ProgressTracker implements FileFetcher.FetchListener {
    private String fromUri;
    private long totalBytes;
    /**
     * Volatile because onStartCommand or onDestroy writes it on the main thread while onProgress
     * reads it on the worker thread.
     */
    volatile boolean cancelled;
    private Intent originalIntent;

    ProgressTracker(String fromUri, Intent originalIntent) {
      this.fromUri = fromUri;
      this.originalIntent = originalIntent;
    }

    @Override
    public final int getBufferSize() {
      // The buffer is 5% of the total, but never less than BUFFER_SIZE: 100 MB total gives 5 MB,
      // while 10 MB total gives 512 KB, which is raised to 2 MB; before setTotalBytes, totalBytes
      // is 0, so BUFFER_SIZE is used.
      final double recommendedTotalBuffer = 0.05 * totalBytes;
      return Math.max((int) recommendedTotalBuffer, BUFFER_SIZE);
    }

    @Override
    public final boolean onProgress(final long fetchedBytes) {
      // A PROGRESS broadcast is sent only while not cancelled; the return value is the cancelled
      // flag, where true tells the fetcher a cancel was requested.
      if(!cancelled) {
        final Intent intentProgress = new Intent();
        intentProgress.setAction(ACTION_PROGRESS);
        intentProgress.addCategory(Intent.CATEGORY_DEFAULT);
        // The request's extras are copied first, so the URI and byte counts put afterwards replace
        // any same-named keys.
        if(originalIntent != null) {
          final Bundle originalExtras = originalIntent.getExtras();
          intentProgress.putExtras(originalExtras);
        }
        intentProgress.putExtra(EXTRA_FROM_URI, fromUri);
        intentProgress.putExtra(EXTRA_PROGRESS_BYTES, fetchedBytes);
        intentProgress.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        FileDownloader.this.broadcastManager.sendBroadcast(intentProgress);
      }
      return cancelled;
    }

    @Override
    public final void setTotalBytes(long totalBytes) {
      // Read by getBufferSize and by every later PROGRESS broadcast.
      this.totalBytes = totalBytes;
    }
  }

  private static final int BUFFER_SIZE = 2*1024*1024; //2MB
  /**
   * Handled only in onStartCommand, never by onHandleIntent.
   */
  private static final String ACTION_CANCEL = FileDownloader.class.getName() + ".action.CANCEL";

  /**
   * The same keys name the extras of incoming requests and of the outgoing broadcasts.
   */
  private static final String EXTRA_FROM_URI = "com.brirenex.lgudaraayuofln" + ".extra.FROM_URI";
  private static final String EXTRA_TIMESTAMP = "com.brirenex.lgudaraayuofln" + ".extra.TIMESTAMP";
  private static final String EXTRA_TO_PATH = "com.brirenex.lgudaraayuofln" + ".extra.TO_PATH";
  private static final String ACTION_DOWNLOADING = FileDownloader.class.getName() + ".broadcast.DOWNLOADING";
  private static final String ACTION_PROGRESS = FileDownloader.class.getName() + ".broadcast.PROGRESS";
  private static final String ACTION_CANCELLED = FileDownloader.class.getName() + ".broadcast.CANCELLED";
  private static final String ACTION_DOWNLOADED = FileDownloader.class.getName() + ".broadcast.DOWNLOADED";

  private static final String EXTRA_ERROR_MESSAGE = "com.brirenex.lgudaraayuofln" + ".extra.ERROR_MESSAGE";
  private static final String ACTION_ERROR = FileDownloader.class.getName() + ".broadcast.ERROR";
  private static final String EXTRA_PROGRESS_BYTES = "com.brirenex.lgudaraayuofln" + ".extra.PROGRESS_BYTES";
  private static final String EXTRA_TOTAL_BYTES = "com.brirenex.lgudaraayuofln"
          + ".extra.TOTAL_BYTES";
  private static final String EXTRA_ACCEPT_HEADER = "com.brirenex.lgudaraayuofln"
          + ".extra.ACCEPT_HEADER";
  private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.brirenex.lgudaraayuofln"
          + ".extra.UNACCEPTABLE_MIME_TYPES";
  private static final String EXTRA_OVERWRITE = "com.brirenex.lgudaraayuofln"
          + ".extra.OVERWRITE";

  /**
   * Assigned in onCreate; all broadcasts stay within the app's process.
   */
  LocalBroadcastManager broadcastManager;
  /**
   * Set on the main thread by onStartCommand or onDestroy and read on the worker thread after
   * downloadFile returns.
   */
  private volatile boolean cancelled;
  /**
   * sourceUri and timestamp describe the running download, so onStartCommand can match a cancel
   * request against it.
   */
  private volatile String sourceUri;
  private volatile long timestamp;
  /**
   * Kept in a field so a cancel arriving mid-fetch can flag the active tracker.
   */
  ProgressTracker progressTracker;

  public FileDownloader() {
    super("FileDownloader");
  }

  /**
   * Returns the target file on success, or when the file exists and overwrite is false. Returns
   * null when the fetch throws IOException, after an ERROR broadcast. If toPath is a directory,
   * the file name is guessed from the URI. An unguessable name throws IllegalArgumentException,
   * which is not caught here.
   */
  private File downloadFile(final String fromUri, final String toPath,
                            final String acceptHeader,
                            final Collection<String> unacceptableMimeTypes,
                            final boolean overwrite, final Intent originalIntent) {
    File file = null;
    if((fromUri != null) && (toPath != null)) {
      File toFile = new File(toPath);
      if(toFile.isDirectory()) {
        final String guessedFileName = URLUtil.guessFileName(fromUri, null, null);
        if(guessedFileName == null) {
          throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
        }
        toFile = new File(toFile, guessedFileName);
      }
      // An existing file with overwrite false is returned as is, with no network access and no
      // DOWNLOADING broadcast.
      if(overwrite || (!toFile.exists())) {
        final WifiManager wifiManager = (WifiManager) getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        final WifiManager.WifiLock wifiLock = wifiManager
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
        try {
          if (wifiLock != null) {
            // Without reference counting, the single release in finally undoes the acquire.
            wifiLock.setReferenceCounted(false);
            try {
              wifiLock.acquire();
            } catch (UnsupportedOperationException e) {
              e.printStackTrace();
            }
          }
          final String toFilePath = toFile.getAbsolutePath();
          final Intent intentDownloading = new Intent();
          intentDownloading.setAction(ACTION_DOWNLOADING);
          intentDownloading.addCategory(Intent.CATEGORY_DEFAULT);
          if(originalIntent != null) {
            final Bundle originalExtras = originalIntent.getExtras();
            intentDownloading.putExtras(originalExtras);
          }
          intentDownloading.putExtra(EXTRA_FROM_URI, fromUri);
          intentDownloading.putExtra(EXTRA_TO_PATH, toFilePath);
          // Listeners learn the absolute target path before any bytes are fetched.
          broadcastManager.sendBroadcast(intentDownloading);

          // Assigned before fetch starts, so a cancel during the fetch reaches this tracker
          // through the field.
          progressTracker = new ProgressTracker(fromUri, new Intent(originalIntent));
          FileFetcher.fetch(fromUri, toFile, acceptHeader, unacceptableMimeTypes,
                  progressTracker);
          // Reached only if fetch returns without throwing IOException.
          file = toFile;
        } catch (IOException e) {
          e.printStackTrace();
          sendErrorBroadcast(fromUri, e.getMessage(), originalIntent);
        } finally {
          // isHeld guards the release because acquire may have failed or been skipped.
          if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
          }
        }
      }
      else {
        file = toFile;
      }
    }
    return file;
  }

  private void sendCancelledBroadcast(final String fromUri, final Intent originalIntent) {
    final Intent intentCancelled = new Intent();
    intentCancelled.setAction(ACTION_CANCELLED);
    intentCancelled.addCategory(Intent.CATEGORY_DEFAULT);
    if(originalIntent != null) {
      final Bundle originalExtras = originalIntent.getExtras();
      intentCancelled.putExtras(originalExtras);
    }
    intentCancelled.putExtra(EXTRA_FROM_URI, fromUri);
    broadcastManager.sendBroadcast(intentCancelled);
  }

  private void sendErrorBroadcast(final String fromUri, final String message,
                                  final Intent originalIntent) {
    final Intent intentError = new Intent();
    intentError.setAction(ACTION_ERROR);
    intentError.addCategory(Intent.CATEGORY_DEFAULT);
    if(originalIntent != null) {
      final Bundle originalExtras = originalIntent.getExtras();
      intentError.putExtras(originalExtras);
    }
    intentError.putExtra(EXTRA_FROM_URI, fromUri);
    intentError.putExtra(EXTRA_ERROR_MESSAGE, message);
    broadcastManager.sendBroadcast(intentError);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // Flags both the service and any active tracker, so the next onProgress reports cancellation.
    cancelled = true;
    if(progressTracker != null) {
      progressTracker.cancelled = true;
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Stored in fields rather than locals so onStartCommand on the main thread can compare cancel
    // requests with them; the timestamp is 0 when the extra is absent.
    sourceUri = intent.getStringExtra(EXTRA_FROM_URI);
    timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
    final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
    final String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
    final Collection<String> unacceptableMimeTypes = intent
            .getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
    // Overwrite defaults to true when the extra is missing.
    final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
    if((sourceUri != null) && (toPath != null)) {
      final File downloadedFile = downloadFile(sourceUri, toPath, acceptHeader, unacceptableMimeTypes,
              overwrite, intent);
      // If the flag is set, a CANCELLED broadcast replaces DOWNLOADED. A null file with no cancel
      // sends nothing more here, because the IOException path has already broadcast the error.
      if(!cancelled) {
        if(downloadedFile != null) {
          final Intent intentDownloaded = new Intent();
          intentDownloaded.setAction(ACTION_DOWNLOADED);
          intentDownloaded.addCategory(Intent.CATEGORY_DEFAULT);
          if (intent != null) {
            final Bundle originalExtras = intent.getExtras();
            intentDownloaded.putExtras(originalExtras);
          }
          intentDownloaded.putExtra(EXTRA_FROM_URI, sourceUri);
          intentDownloaded.putExtra(EXTRA_TO_PATH, downloadedFile.getAbsolutePath());
          broadcastManager.sendBroadcast(intentDownloaded);
        }
      }
      else {
        sendCancelledBroadcast(sourceUri, intent);
      }
    }
    else {
      // Reached when the URI or the path extra is missing; sourceUri may itself be null in the
      // error broadcast.
      sendErrorBroadcast(sourceUri, getString(R.string.error_invalid_parameters), intent);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if(intent != null) {
      final String action = intent.getAction();
      if(action != null) {
        if(action.equals(ACTION_CANCEL)) {
          final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
          final long cancelTimestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
          // a cancel request older than the running download is ignored
          final boolean notOlderThanDownload = ((cancelTimestamp == 0) || (timestamp == 0) ||
                  (cancelTimestamp >= timestamp));
          // A null URI cancels whatever is running; an empty URI never matches; any other URI must
          // equal sourceUri and be no older than the download.
          if((fromUri == null) || ((fromUri.length() > 0) && fromUri.equals(sourceUri) &&
                  notOlderThanDownload)) {
            cancelled = true;
            if(progressTracker != null) {
              progressTracker.cancelled = true;
            }
            sendCancelledBroadcast(sourceUri, intent);
            stopSelf();
          }
          // Not queued as work: onHandleIntent would take it for a download without TO_PATH
          return START_NOT_STICKY;
        }
      }
    }
    // Every other intent goes to IntentService, which queues it for onHandleIntent.
    return super.onStartCommand(intent, flags, startId);
  }
}
