/*
 * Robolectric tests of AudioCacheService against a local TrackHost serving one 3000-byte song.
 * They cover a download with autoplay, downloads that are skipped, failures, cancel, delete,
 * switching and merging cache files, and a download that ends after a switch. Each test drives the
 * service by direct calls or start intents, runs the services it started with runStarted, and then
 * checks item status, files on disk, the recorded broadcasts and whether the foreground
 * notification is still up.
 */
package com.brirenex.lgudaraayuofln;

import static com.brirenex.lgudaraayuofln.ServiceDriver.CACHE;
import static com.brirenex.lgudaraayuofln.ServiceDriver.EXTRA;
import static com.brirenex.lgudaraayuofln.ServiceDriver.actions;
import static com.brirenex.lgudaraayuofln.ServiceDriver.app;
import static com.brirenex.lgudaraayuofln.ServiceDriver.bind;
import static com.brirenex.lgudaraayuofln.ServiceDriver.cacheIntent;
import static com.brirenex.lgudaraayuofln.ServiceDriver.idle;
import static com.brirenex.lgudaraayuofln.ServiceDriver.nextStarted;
import static com.brirenex.lgudaraayuofln.ServiceDriver.runStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import trackhost.TrackHost;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
  /**
   * Serves the files of a temporary directory over HTTP; it is closed in tearDown.
   */
  private TrackHost host;
  private String song;
  /**
   * Holds the broadcasts of the six recorded cache actions in arrival order; tests read them by
   * position or take the last one.
   */
  private List<Intent> broadcasts;
  private AudioCacheService service;

  @Before
  public void setUp() throws Exception {
    ServiceDriver.setUp();
    File served = Files.createTempDirectory("served").toFile();
    Files.write(new File(served, "song.mp3").toPath(), new byte[3000]);
    host = new TrackHost(0, served);
    song = host.url("song.mp3");
    broadcasts = ServiceDriver.record(CACHE + "broadcast.DOWNLOADING", CACHE + "broadcast.DOWNLOADED",
        CACHE + "broadcast.ALREADY_IN_CACHE", CACHE + "broadcast.DELETED",
        CACHE + "broadcast.LOADED", CACHE + "broadcast.ERROR");
    service = bind();
  }

  @After
  public void tearDown() {
    host.close();
    ServiceDriver.tearDown();
  }

  /**
   * True only while the service stays in the foreground and some notification is posted, which is
   * how the tests see whether a download still holds the service up.
   */
  private boolean notificationShown() {
    return !shadowOf(service).isForegroundStopped()
        && shadowOf(app().getSystemService(NotificationManager.class)).size() > 0;
  }

  @Test
  public void downloadFetchesTrackIntoCacheThenAutoplays() throws Exception {
    // Autoplay sends this broadcast once the download ends; it is later found in the shadow
    // application's broadcast list.
    PendingIntent play = PendingIntent.getBroadcast(app(), 0, new Intent("test.PLAY"),
        PendingIntent.FLAG_IMMUTABLE);
    Intent download = cacheIntent("DOWNLOAD");
    download.putExtra(EXTRA + "FROM_URI", song);
    download.putExtra(EXTRA + "AUTOPLAY", true);
    download.putExtra(EXTRA + "AUTOPLAY_INTENT", play);
    // Start id 1. The item is queued and the service is already in the foreground before any
    // download has run.
    service.onStartCommand(download, 0, 1);
    assertEquals(CacheItem.Status.QUEUED, service.getItem(song).status);
    assertTrue(notificationShown());

    // Runs the started downloader, which fetches the song and broadcasts DOWNLOADING and then
    // DOWNLOADED.
    runStarted();

    assertEquals(Arrays.asList("DOWNLOADING", "DOWNLOADED"), actions(broadcasts));
    String path = service.getFilePath(song);
    // The DOWNLOADED broadcast carries the cache file's path, and that file holds all 3000 bytes.
    assertEquals(path, broadcasts.get(1).getStringExtra(EXTRA + "TO_PATH"));
    assertEquals(3000, new File(path).length());
    assertTrue(service.isCached(song));
    assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(song).status);
    // When the download ends, the service leaves the foreground and the autoplay intent is the
    // first broadcast sent.
    assertFalse(notificationShown());
    assertEquals("test.PLAY", shadowOf(app()).getBroadcastIntents().get(0).getAction());
  }

  @Test
  public void cachedTrackAndMissingNetworkStartNoDownload() throws Exception {
    // The first download runs fully and gives DOWNLOADING and DOWNLOADED, which is why
    // ALREADY_IN_CACHE is checked at index 2.
    service.download(song);
    runStarted();

    // A cached track still returns true but only broadcasts ALREADY_IN_CACHE, and it starts no
    // service and no notification.
    assertTrue(service.download(song));
    idle();
    assertEquals("ALREADY_IN_CACHE", actions(broadcasts).get(2));
    assertNull(nextStarted());
    assertFalse(notificationShown());

    // With no active network, downloading an uncached URL returns false, starts no service and
    // shows no notification.
    shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    assertFalse(service.download(host.url("other.mp3")));
    assertNull(nextStarted());
    assertFalse(notificationShown());
  }

  @Test
  public void failedDownloadIsReportedWithItsMessage() throws Exception {
    String missing = host.url("missing.mp3");
    // The host has no missing.mp3, so the download ends with ERROR status and a last broadcast
    // whose message contains the 404 status.
    service.download(missing);
    runStarted();

    assertEquals(CacheItem.Status.ERROR, service.getItem(missing).status);
    Intent error = broadcasts.get(broadcasts.size() - 1);
    assertEquals(CACHE + "broadcast.ERROR", error.getAction());
    assertTrue(error.getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
    assertFalse(notificationShown());

    // a download for a cache that is no longer current fails: it still leaves the foreground
    service.setCurrentFile("a.cache");
    runStarted();
    service.download(missing);
    // The switch comes before runStarted, so the queued download runs while a different cache is
    // current; afterwards it is no longer pending.
    service.setCurrentFile("b.cache");
    runStarted();
    assertFalse(service.isPendingDownload(missing));
    assertFalse(notificationShown());
  }

  @Test
  public void cancelStopsRunningDownload() throws Exception {
    // A localhost server that answers only once the cancel is in, so it meets the download running
    try(ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      // The 10 second timeout keeps accept from hanging the test if the download never connects.
      held.setSoTimeout(10000);
      String uri = "http://localhost:" + held.getLocalPort() + "/song.mp3";
      service.download(uri);
      // This is the downloader's intent. The test builds FileDownloader itself so it can run
      // onHandleIntent on a thread of its own while this thread plays the server.
      Intent request = nextStarted();
      FileDownloader downloader = Robolectric.buildService(FileDownloader.class, request).create().get();
      // onHandleIntent blocks on the request until the server answers, so it needs its own thread.
      Thread worker = new Thread(() -> downloader.onHandleIntent(request));
      worker.start();
      try(Socket client = held.accept()) {
        // The connection is already open when the cancel goes in, and its intent is handed to the
        // downloader's onStartCommand as start id 2.
        service.cancelDownload(uri);
        downloader.onStartCommand(nextStarted(), 0, 2);
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
        // Reads the request up to the blank line that ends its headers before answering.
        while(!in.readLine().isEmpty()) {
        }
        // A complete 4-byte response lets the blocked download return; it must still end as
        // cancelled, not downloaded.
        client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 4\r\n\r\nabcd".getBytes());
      }
      // join waits for onHandleIntent to finish before the loopers are idled.
      worker.join();
      // and whatever the cancel left to the downloader's own worker thread
      shadowOf(ReflectionHelpers.<Looper>getField(downloader, "mServiceLooper")).idle();
      idle();

      assertEquals(CacheItem.Status.CANCELLED, service.getItem(uri).status);
      assertFalse(actions(broadcasts).contains("DOWNLOADED"));
      assertFalse(actions(broadcasts).contains("ERROR"));
      assertFalse(notificationShown());
    }
  }

  @Test
  public void deleteRemovesCachedFile() throws Exception {
    service.download(song);
    runStarted();
    // The path is taken while the track is cached, so its file's removal can be checked after the
    // delete.
    String path = service.getFilePath(song);

    Intent delete = cacheIntent("DELETE");
    delete.putExtra(EXTRA + "FROM_URI", song);
    // Start id 2 follows the download's start id.
    service.onStartCommand(delete, 0, 2);
    // idle delivers the DELETED broadcast before it is read.
    idle();

    assertFalse(new File(path).exists());
    assertFalse(service.isCached(song));
    Intent deleted = broadcasts.get(broadcasts.size() - 1);
    assertEquals(CACHE + "broadcast.DELETED", deleted.getAction());
    assertEquals(path, deleted.getStringExtra(EXTRA + "TO_PATH"));
  }

  @Test
  public void setCurrentFileSavesOutgoingCacheAndLoadsNewOne() throws Exception {
    // Each setCurrentFile starts work that runStarted carries out. The song is marked existing and
    // DOWNLOADED in a.cache once it is loaded.
    service.setCurrentFile("a.cache");
    runStarted();
    service.setItemExists(song, true);
    service.setItemStatus(song, CacheItem.Status.DOWNLOADED);

    // Switching writes a.cache to its file and leaves the service with b.cache's items, which lack
    // the song.
    service.setCurrentFile("b.cache");
    runStarted();
    assertTrue(app().getFileStreamPath("a.cache").exists());
    assertFalse(service.hasItem(song));

    // As in a new process, only the file holds a.cache
    AudioCacheService.registerCache("a.cache", null);
    service.setCurrentFile("a.cache");
    runStarted();
    // Loading a.cache again, from its file alone, brings back the cached song with DOWNLOADED
    // status.
    assertTrue(service.isCached(song));
    assertEquals(CacheItem.Status.DOWNLOADED, service.getItem(song).status);

    // A LOAD_CACHE intent is passed on by starting AudioCacheLoader.
    service.onStartCommand(cacheIntent("LOAD_CACHE"), 0, 1);
    assertEquals(AudioCacheLoader.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void mergeAndDeleteTakesInOtherCacheFileAndDeletesIt() throws Exception {
    String other = host.url("other.mp3");
    // old.cache gets other and new.cache gets song. Unregistering old.cache later makes the merge
    // read it from its file.
    service.setCurrentFile("old.cache");
    runStarted();
    service.setItemStatus(other, CacheItem.Status.DOWNLOADED);
    service.setCurrentFile("new.cache");
    runStarted();
    service.setItemStatus(song, CacheItem.Status.DOWNLOADED);
    AudioCacheService.registerCache("old.cache", null);

    // The merge adds old.cache's items to the current map, keeps the current ones, deletes
    // old.cache and broadcasts LOADED naming it.
    service.mergeAndDelete("old.cache");
    runStarted();

    assertTrue(service.hasItem(other));
    assertTrue(service.hasItem(song));
    assertFalse(app().getFileStreamPath("old.cache").exists());
    Intent loaded = broadcasts.get(broadcasts.size() - 1);
    assertEquals(CACHE + "broadcast.LOADED", loaded.getAction());
    assertEquals("old.cache", loaded.getStringExtra(EXTRA + "FILENAME"));
    // With old.cache gone, a second merge starts nothing.
    service.mergeAndDelete("old.cache");
    assertNull(nextStarted());
  }

  @Test
  public void downloadEndingAfterSwitchIsRecordedInItsCacheByUpdater() throws Exception {
    PendingIntent play = PendingIntent.getBroadcast(app(), 0, new Intent("test.PLAY"),
        PendingIntent.FLAG_IMMUTABLE);
    service.setCurrentFile("a.cache");
    runStarted();
    // The download is only started here with the play intent while a.cache is current; runStarted
    // then runs it together with the switch to b.cache.
    service.startDownload(song, false, true, play);
    service.setCurrentFile("b.cache");
    runStarted();

    // The finished download is missing from b.cache's items but is recorded as cached in a.cache's
    // file. The DOWNLOADED broadcast and autoplay still happen.
    assertFalse(service.hasItem(song));
    assertTrue(ServiceDriver.load("a.cache").isCached(song));
    assertEquals(CACHE + "broadcast.DOWNLOADED", broadcasts.get(broadcasts.size() - 1).getAction());
    assertEquals("test.PLAY", shadowOf(app()).getBroadcastIntents().get(0).getAction());
    assertFalse(notificationShown());
  }
}
