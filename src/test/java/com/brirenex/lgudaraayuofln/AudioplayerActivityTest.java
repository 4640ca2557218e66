/*
 * Robolectric tests of AudioplayerActivity, launched by StartApp against a TrackHost serving stub
 * tracks. They cover the playlist list, playing through AudioService, downloading, deleting and
 * cancelling from a row, the track info dialog and its error toast, and which lookup error codes
 * keep their message. The helpers lay out the track list so rows exist, click a row's button and
 * then run the services it started, and read what AudioService's player is playing.
 */
package com.brirenex.lgudaraayuofln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.util.DataSource.toDataSource;

import android.app.AlertDialog;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import host.AndroidHost;
import host.StartApp;
import trackhost.TrackHost;

@RunWith(RobolectricTestRunner.class)
public class AudioplayerActivityTest {
  private TrackHost tracks;
  private AndroidHost host;
  private AudioplayerActivity activity;

  @Before
  public void setUp() throws Exception {
    // The playlist's tracks are fetched from this port, as the cancel test shows by holding the
    // same port with its own socket.
    tracks = new TrackHost(StartApp.TRACK_HOST_PORT, new File("stubs/trackhost/tracks"));
    host = new AndroidHost();
    activity = (AudioplayerActivity) StartApp.launch(host);
  }

  @After
  public void tearDown() {
    tracks.close();
  }

  private View row(int position) {
    // Measuring and laying out at a fixed 1000 by 3000 size makes the list create its rows, so
    // findViewByPosition has a view to return.
    RecyclerView list = (RecyclerView) activity.findViewById(R.id.track_list);
    list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 1000, 3000);
    return list.getLayoutManager().findViewByPosition(position);
  }

  private String text(View row, int id) {
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  private void click(View row, int id) throws Exception {
    ((Button) row.findViewById(id)).performClick();
    // Running the started services after the click is what makes the requested download or delete
    // actually happen.
    host.runStartedServices();
  }

  private File cachedFile(int position) {
    AudioCacheService cache = host.service(AudioCacheService.class);
    // The cache looks the file up by the track's URL in the current playlist.
    return new File(cache.getFilePath(PlaylistManager.getCurrentPlaylist().tracks.get(position).url));
  }

  /** The uri AudioService's player plays, null when it plays nothing. */
  private DataSource playing() {
    MediaPlayer player = host.service(AudioService.class).player;
    // A player that exists but is not playing also counts as nothing.
    return player != null && player.isPlaying()
        ? shadowOf(player).getDataSource() : null;
  }

  @Test
  public void startListsThePlaylistsTracks() {
    String[] titles = activity.getResources().getStringArray(R.array.playlist_titles);
    // There is one row per playlist_titles entry. Row 1 shows the second title, and its uncached
    // action reads download.
    assertEquals(titles.length,
        ((RecyclerView) activity.findViewById(R.id.track_list)).getAdapter().getItemCount());
    assertEquals(titles[1], text(row(1), R.id.track_title));
    assertEquals(activity.getString(R.string.download), text(row(1), R.id.track_cache_action));
    // the playlist names no image: the placeholder shows
    assertNotNull(((ImageView) activity.findViewById(R.id.playlist_image)).getDrawable());
  }

  @Test
  public void tapPlaysTheTrackThroughAudioService() throws Exception {
    // The tap only starts AudioService; runStartedServices lets it begin playing.
    row(0).performClick();
    host.runStartedServices();

    assertEquals(toDataSource(PlaylistManager.getCurrentPlaylist().tracks.get(0).url), playing());
  }

  @Test
  public void downloadThenDeleteFromTheRow() throws Exception {
    // The first action click downloads the track, so the file exists and the row reads cached.
    click(row(0), R.id.track_cache_action);
    File file = cachedFile(0);
    assertTrue(file.exists());
    assertEquals(activity.getString(R.string.status_cached), text(row(0), R.id.track_status));
    // autoplay after the download
    assertEquals(toDataSource(PlaylistManager.getCurrentPlaylist().tracks.get(0).url), playing());
    // a tap now plays the cached file
    row(0).performClick();
    host.runStartedServices();
    // Once the track is cached, a tap plays the local file's absolute path instead of the URL.
    assertEquals(toDataSource(file.getAbsolutePath()), playing());

    // On a cached row the same button deletes. The file goes away off the main thread, hence the
    // wait of up to 5 seconds.
    click(row(0), R.id.track_cache_action);
    long end = System.currentTimeMillis() + 5000;
    while (file.exists() && System.currentTimeMillis() < end) {
      Thread.sleep(5);
    }
    // Idling the main looper lets the row update to not cached.
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(file.exists());
    assertEquals(activity.getString(R.string.status_not_cached), text(row(0), R.id.track_status));
  }

  @Test
  public void cancelFromTheRowWhileDownloading() throws Exception {
    // Frees the track port so the held ServerSocket can bind it.
    tracks.close();
    File file;
    // a track host that sends part of the track and the rest only once the cancel is in, so that
    // the cancel meets the download running
    try (ServerSocket held = new ServerSocket(StartApp.TRACK_HOST_PORT, 1,
        InetAddress.getLoopbackAddress())) {
      row(0).findViewById(R.id.track_cache_action).performClick();
      FileDownloader downloader = host.service(FileDownloader.class);
      // The click only starts FileDownloader; handing it the started intent begins the download.
      downloader.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
      file = cachedFile(0);
      try (Socket client = held.accept()) {
        // The header says 8 bytes but only 4 are sent, so the download stays running with part of
        // the track on disk.
        client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\nabcd".getBytes());
        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 seconds for the four bytes to reach the file before the row is checked.
        while (file.length() < 4 && System.currentTimeMillis() < end) {
          Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // While the download runs, the action reads cancel. Clicking it starts a cancel intent,
        // which is handed to the downloader as start id 2.
        assertEquals(activity.getString(R.string.cancel), text(row(0), R.id.track_cache_action));
        row(0).findViewById(R.id.track_cache_action).performClick();
        downloader.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 2);
        // Two more of the eight bytes go out only after the cancel, and then the socket closes
        // with the body still short.
        client.getOutputStream().write("ef".getBytes());
      }
      // Idling the downloader's looper runs the queued cancel; the main looper then updates the
      // row.
      shadowOf(ReflectionHelpers.<Looper>getField(downloader, "mServiceLooper")).idle();
      shadowOf(Looper.getMainLooper()).idle();
    }
    AudioItem item = PlaylistManager.getCurrentPlaylist().tracks.get(0);
    assertEquals(CacheItem.Status.CANCELLED, host.service(AudioCacheService.class).getItem(item.url).status);
    assertEquals(activity.getString(R.string.download), text(row(0), R.id.track_cache_action));
    // no part is left to pass for the track
    assertFalse(file.exists());

    // A fresh host on the same port lets a new download finish at the full file length, so the
    // cancel leaves nothing that blocks a retry.
    tracks = new TrackHost(StartApp.TRACK_HOST_PORT, new File("stubs/trackhost/tracks"));
    click(row(0), R.id.track_cache_action);
    assertEquals(new File("stubs/trackhost/tracks/first.wav").length(), file.length());
    assertEquals(activity.getString(R.string.status_cached), text(row(0), R.id.track_status));
  }

  @Test
  public void trackInfoShowsTheCachedFilesMetadata() throws Exception {
    click(row(2), R.id.track_cache_action);
    // The artist is attached to the cached file's path, so the dialog can show it only if the info
    // is read from that file.
    ShadowMediaMetadataRetriever.addMetadata(cachedFile(2).getAbsolutePath(),
        MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
    row(2).findViewById(R.id.track_info).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    // The latest AlertDialog is the track info dialog; its message must hold both the artist and
    // the title.
    String message = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()
        .toString();
    assertTrue(message, message.contains("The Artist"));
    assertTrue(message.contains(PlaylistManager.getCurrentPlaylist().tracks.get(2).title));
  }

  @Test
  public void trackInfoFallsBackToTheItemAndToastsWhenUnreadable() throws Exception {
    AudioItem item = PlaylistManager.getCurrentPlaylist().tracks.get(1);
    // Row 1 is not cached, yet its info dialog still opens with a message starting with the item's
    // title.
    row(1).findViewById(R.id.track_info).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    String message = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()
        .toString();
    assertTrue(message, message.startsWith(item.title));
    assertTrue(activity.showTrackInfo);

    click(row(1), R.id.track_cache_action);
    // After caching, reading the file's metadata throws, which leads to the
    // unable_to_get_track_info toast.
    ShadowMediaMetadataRetriever.addException(toDataSource(cachedFile(1).getAbsolutePath()),
        new IllegalArgumentException("unreadable"));
    row(1).findViewById(R.id.track_info).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.unable_to_get_track_info),
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void failedLookupKeepsOnlyTheMessagesOfCodesMinus3AndMinus1() {
    AudioCallbacks.ResultCallback callback =
        new AudioplayerActivity$16(activity, new AudioItem());
    callback.onError("not found", -3);
    // Code -2 leaves the stored message as "not found"; code -1 then replaces it.
    callback.onError("other", -2);
    assertEquals("not found", activity.errorMessage);
    callback.onError("failed", -1);
    assertEquals("failed", activity.errorMessage);
  }
}
