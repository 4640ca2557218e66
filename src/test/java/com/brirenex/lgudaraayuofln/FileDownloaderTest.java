/*
 * Tests FileDownloader against a TrackHost that serves files from a temp folder holding a
 * 3000-byte song.mp3 and a small HTML page. setUp registers one local receiver for the
 * downloader's five broadcast actions and creates the service. Each test builds a request with
 * from-URI and to-path extras and calls onHandleIntent directly on the test thread. It then drains
 * the main looper so queued broadcasts land in `received`, and checks their order and extras. The
 * cancel test also sends intents through onStartCommand and drains the service's own worker
 * looper.
 */
package com.brirenex.lgudaraayuofln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import trackhost.TrackHost;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
  private static final String PKG = "com.brirenex.lgudaraayuofln";
  /**
   * Each broadcast action is this prefix plus a name; actions() cuts the prefix off, so
   * "...broadcast.DOWNLOADED" becomes "DOWNLOADED".
   */
  private static final String BROADCAST = FileDownloader.class.getName() + ".broadcast.";

  private File served;
  private File target;
  private TrackHost host;
  private final List<Intent> received = new ArrayList<>();
  private FileDownloader downloader;

  @Before
  public void setUp() throws Exception {
    served = Files.createTempDirectory("served").toFile();
    target = Files.createTempDirectory("target").toFile();
    Files.write(new File(served, "song.mp3").toPath(), new byte[3000]);
    Files.write(new File(served, "page.html").toPath(), "<html></html>".getBytes());
    host = new TrackHost(0, served);
    IntentFilter filter = new IntentFilter();
    for (String a : new String[] {"DOWNLOADING", "PROGRESS", "DOWNLOADED", "CANCELLED", "ERROR"}) {
      filter.addAction(BROADCAST + a);
    }
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            received.add(intent);
          }
        }, filter);
    // Only create() is run; the tests call onHandleIntent themselves rather than going through the
    // worker thread.
    downloader = Robolectric.buildService(FileDownloader.class).create().get();
  }

  @After
  public void tearDown() {
    host.close();
  }

  private Intent request(String name, String toPath) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloader.class);
    intent.putExtra(PKG + ".extra.FROM_URI", host.url(name));
    intent.putExtra(PKG + ".extra.TO_PATH", toPath);
    return intent;
  }

  private List<String> actions() {
    // LocalBroadcastManager delivers broadcasts from a handler on the main looper, so `received`
    // stays empty until that looper is idled.
    shadowOf(Looper.getMainLooper()).idle();
    List<String> actions = new ArrayList<>();
    for (Intent intent : received) {
      actions.add(intent.getAction().substring(BROADCAST.length()));
    }
    return actions;
  }

  /**
   * Gives the newest intent with that action, or null when none came. It does not drain the
   * looper, so callers first call actions() to have the broadcasts delivered.
   */
  private Intent last(String action) {
    Intent found = null;
    for (Intent intent : received) {
      if (intent.getAction().equals(BROADCAST + action)) {
        found = intent;
      }
    }
    return found;
  }

  @Test
  public void downloadsWithTheCacheServiceKeys() {
    File file = new File(target, "track.mp3");
    downloader.onHandleIntent(request("song.mp3", file.getPath()));

    assertEquals(3000, file.length());
    List<String> actions = actions();
    assertEquals("DOWNLOADING", actions.get(0));
    assertEquals("DOWNLOADED", actions.get(actions.size() - 1));
    Intent progress = last("PROGRESS");
    // The final PROGRESS broadcast must report the whole 3000 bytes as both progress and total.
    assertEquals(3000, progress.getLongExtra(PKG + ".extra.PROGRESS_BYTES", 0));
    assertEquals(3000, progress.getLongExtra(PKG + ".extra.TOTAL_BYTES", 0));
    assertEquals(file.getAbsolutePath(),
        last("DOWNLOADED").getStringExtra(PKG + ".extra.TO_PATH"));
  }

  @Test
  public void folderTargetGetsNameFromUrl() {
    // The target is an existing folder, so the file is expected to take its name, song.mp3, from
    // the URL.
    downloader.onHandleIntent(request("song.mp3", target.getPath()));

    assertTrue(actions().contains("DOWNLOADED"));
    assertEquals(new File(target, "song.mp3").getAbsolutePath(),
        last("DOWNLOADED").getStringExtra(PKG + ".extra.TO_PATH"));
    assertEquals(3000, new File(target, "song.mp3").length());
  }

  @Test
  public void overwriteFalseKeepsExistingFile() throws Exception {
    File file = new File(target, "track.mp3");
    Files.write(file.toPath(), new byte[5]);
    Intent intent = request("song.mp3", file.getPath());
    intent.putExtra(PKG + ".extra.OVERWRITE", false);
    downloader.onHandleIntent(intent);

    // The 5-byte file is left as it was. No DOWNLOADING is sent, yet DOWNLOADED still is.
    assertEquals(5, file.length());
    assertFalse(actions().contains("DOWNLOADING"));
    assertTrue(actions().contains("DOWNLOADED"));
  }

  @Test
  public void unacceptableMimeTypeEndsInError() {
    Intent intent = request("page.html", new File(target, "page.html").getPath());
    ArrayList<String> refused = new ArrayList<>();
    refused.add("text/html");
    intent.putStringArrayListExtra(PKG + ".extra.UNACCEPTABLE_MIME_TYPES", refused);
    downloader.onHandleIntent(intent);

    assertFalse(actions().contains("DOWNLOADED"));
    // The error message is expected to name the refused type.
    assertTrue(last("ERROR").getStringExtra(PKG + ".extra.ERROR_MESSAGE").contains("text/html"));
  }

  @Test
  public void cancelOlderThanDownloadIsIgnoredAndMatchingOneCancels() {
    Intent intent = request("song.mp3", new File(target, "a.mp3").getPath());
    // The download finishes inside this call, before any cancel arrives. The cancels after it test
    // only how a timestamp is matched: 1000 differs from the download's 1200 and must cause
    // neither CANCELLED nor ERROR.
    intent.putExtra(PKG + ".extra.TIMESTAMP", 1200L);
    downloader.onHandleIntent(intent);

    Intent cancel = new Intent(FileDownloader.class.getName() + ".action.CANCEL");
    cancel.putExtra(PKG + ".extra.FROM_URI", host.url("song.mp3"));
    cancel.putExtra(PKG + ".extra.TIMESTAMP", 1000L);
    downloader.onStartCommand(cancel, 0, 1);
    // and the ignored cancel is no work for the worker thread
    shadowOf(ReflectionHelpers.<Looper>getField(downloader, "mServiceLooper")).idle();
    assertFalse(actions().contains("CANCELLED"));
    assertFalse(actions().contains("ERROR"));

    cancel.putExtra(PKG + ".extra.TIMESTAMP", 1200L);
    // The same cancel intent now carries the download's timestamp, 1200, with a new start id, and
    // must bring CANCELLED.
    downloader.onStartCommand(cancel, 0, 2);
    assertTrue(actions().contains("CANCELLED"));
  }
}
