/*
 * Tests PlaylistManager by building a fresh service for each request and calling onHandleIntent on
 * the test thread, while one local receiver records every broadcast. The current playlist is
 * static and shared with AudioService. Tests check the broadcasts, the status readStatus reports,
 * that static playlist, and the playlist file in the app's files directory. Covered cases are
 * expanding from resource arrays, saving and loading back, missing or corrupt files, the age
 * limit, an empty filename, cancellation, and the status queries.
 */
package com.brirenex.lgudaraayuofln;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String FILE = "playlist.bin";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    private Application app;
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The current playlist is static, so each test starts from none instead of whatever an
        // earlier test left.
        PlaylistManager.setCurrentPlaylist(null);
        IntentFilter filter = new IntentFilter();
        for (String b : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED",
                "PLAYLIST_SAVED", "ERROR"}) {
            // Each action is the package prefix, "broadcast." and the name; broadcasts() keeps
            // only the part after the last dot.
            filter.addAction(PlaylistManager.getPackagePrefix() + "broadcast." + b);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    private Intent intent(String action, String filename) {
        // An explicit intent aimed at PlaylistManager, with no data URI; a null filename is
        // allowed, as the CANCEL request uses.
        Intent intent = new Intent(PlaylistManager.getPackagePrefix() + "action." + action, null, app,
                PlaylistManager.class);
        intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
        return intent;
    }

    private Intent expandIntent(String filename) {
        Intent intent = intent("EXPAND", filename);
        // The four array ids say where the expander reads file URLs, titles, descriptions and
        // track types. With saving after expanding turned on, a good expansion is followed by
        // PLAYLIST_SAVED.
        intent.putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files);
        intent.putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles);
        intent.putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions);
        intent.putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
        intent.putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
        return intent;
    }

    private PlaylistManager handle(Intent intent) {
        // Only onCreate runs here, so no worker thread is involved; the request is handled
        // synchronously and its broadcasts wait on the main looper.
        PlaylistManager service = Robolectric.buildService(PlaylistManager.class, intent).create().get();
        service.onHandleIntent(intent);
        return service;
    }

    private Playlist fromResources() {
        // A playlist with only the id and title from resources and no tracks, the starting point
        // for EXPAND; a cancelled expansion leaves it with 0 tracks.
        return new Playlist(app.getString(R.string.playlist_id), app.getString(R.string.playlist_title));
    }

    private Playlist expanded() {
        Resources r = app.getResources();
        // Builds the three tracks from the same arrays but with id p1 and name Saved, so a loaded
        // copy can be told apart from one rebuilt from resources.
        return new Playlist.PlaylistExpander("p1", "Saved")
                .expand(r.getStringArray(R.array.playlist_files), r.getStringArray(R.array.playlist_titles),
                        r.getStringArray(R.array.playlist_descriptions),
                        r.getStringArray(R.array.playlist_track_types))
                .build();
    }

    /** The broadcasts so far, each as its name and the status it carries. */
    private List<String> broadcasts() {
        // Drains the main looper so the queued local broadcasts reach `received`. A
        // PLAYLIST_NOT_LOADED carrying status NOT_FOUND then reads "PLAYLIST_NOT_LOADED
        // NOT_FOUND".
        shadowOf(Looper.getMainLooper()).idle();
        List<String> names = new ArrayList<>();
        for (Intent intent : received) {
            String status = intent.getStringExtra(PlaylistManager.EXTRA_STATUS);
            names.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1)
                    + (status == null ? "" : " " + status));
        }
        // Clearing makes each call return only what arrived since the previous call, so
        // consecutive assertions each see their own step.
        received.clear();
        return names;
    }

    private File saved() {
        return new File(app.getFilesDir(), FILE);
    }

    @Test
    public void expandBuildsTheTracksFromResourcesAndSavesThem() {
        PlaylistManager.setCurrentPlaylist(fromResources());
        handle(expandIntent(FILE));

        // Expanding comes first, then saving, and the status ends at SAVED.
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), broadcasts());
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(app));
        Playlist playlist = PlaylistManager.getCurrentPlaylist();
        // AudioService must hold the very same object, not a copy.
        assertSame(playlist, AudioService.getPlaylist());
        assertEquals("playlist", playlist.id);
        assertEquals("Playlist", playlist.name);
        assertEquals(3, playlist.tracks.size());
        AudioItem second = playlist.tracks.get(1);
        // The second track takes the second entry of each resource array.
        assertEquals("http://localhost:8765/second.wav", second.url);
        assertEquals("Second", second.title);
        assertEquals("The second track", second.description);
        assertEquals("audio/x-wav", second.type);
        assertTrue(saved().isFile());
    }

    @Test
    public void saveThenLoadReturnsTheSameTracks() {
        Playlist playlist = expanded();
        PlaylistManager.setCurrentPlaylist(playlist);
        handle(intent("SAVE", FILE));
        assertEquals(Arrays.asList("PLAYLIST_SAVED"), broadcasts());
        assertEquals(PlaylistStatus.SAVED, PlaylistManager.readStatus(app));

        PlaylistManager.setCurrentPlaylist(null);
        handle(PlaylistManager.createLoadIntent(app, FILE));

        // The looper is drained before received is read, so the PLAYLIST_LOADED intent is there to
        // read the playlist id from; broadcasts() would clear it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("p1", received.get(0).getStringExtra(PlaylistManager.EXTRA_PLAYLIST_ID));
        assertEquals(Arrays.asList("PLAYLIST_LOADED"), broadcasts());
        // Loading replaces the SAVED status with FRESH.
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(app));
        Playlist loaded = PlaylistManager.getCurrentPlaylist();
        assertSame(loaded, AudioService.getPlaylist());
        assertEquals("Saved", loaded.name);
        assertEquals(3, loaded.tracks.size());
        for (int i = 0; i < 3; i++) {
            AudioItem a = playlist.tracks.get(i);
            AudioItem b = loaded.tracks.get(i);
            assertEquals(Arrays.asList(a.url, a.title, a.description, a.type),
                    Arrays.asList(b.url, b.title, b.description, b.type));
        }
    }

    @Test
    public void missingOrUnreadableFileIsNotLoaded() throws Exception {
        // No file exists yet, so both the status and the broadcast say NOT_FOUND.
        handle(PlaylistManager.createLoadIntent(app, FILE));
        assertEquals(PlaylistStatus.NOT_FOUND, PlaylistManager.readStatus(app));
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED NOT_FOUND"), broadcasts());

        // Bytes that are not a saved playlist give ERROR_LOADING and leave the current playlist
        // null.
        Files.write(saved().toPath(), "not a playlist".getBytes());
        handle(PlaylistManager.createLoadIntent(app, FILE));
        assertEquals(PlaylistStatus.ERROR_LOADING, PlaylistManager.readStatus(app));
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED ERROR_LOADING"), broadcasts());
        assertNull(PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void ageCheckTurnsOffAtZeroAndCountsAFutureTimeAsStale() throws Exception {
        // Saves through PlaylistLoader directly, bypassing the service, so no broadcast is
        // recorded; the file is then dated two days back.
        new Playlist.PlaylistLoader(expanded()).save(app, FILE);
        long now = System.currentTimeMillis();
        assertTrue(saved().setLastModified(now - 2 * DAY));

        // This LOAD intent has no max-age extra, and the two-day-old file is reported STALE. The
        // intent from createLoadIntent then loads the same file as FRESH.
        Intent oneDay = intent("LOAD", FILE);
        handle(oneDay);
        assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED STALE"), broadcasts());

        handle(PlaylistManager.createLoadIntent(app, FILE));
        assertEquals(PlaylistStatus.FRESH, PlaylistManager.readStatus(app));

        // Moves the file's time one hour ahead (DAY / 24 = 3,600,000 ms). With a one-day limit, a
        // time in the future still counts as STALE.
        assertTrue(saved().setLastModified(now + DAY / 24));
        oneDay.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DAY);
        handle(oneDay);
        assertEquals(PlaylistStatus.STALE, PlaylistManager.readStatus(app));
    }

    @Test
    public void emptyFilenameIsRefusedAndTurnsOffSavingAfterExpanding() {
        // An empty filename gives ERROR with ERROR_LOADING rather than PLAYLIST_NOT_LOADED.
        handle(PlaylistManager.createLoadIntent(app, ""));
        assertEquals(Arrays.asList("ERROR ERROR_LOADING"), broadcasts());

        PlaylistManager.setCurrentPlaylist(fromResources());
        // Expansion still happens with an empty filename, but no save follows even though saving
        // after expanding is on: only PLAYLIST_EXPANDED, and the status stays EXPANDED.
        handle(expandIntent(""));
        assertEquals(Arrays.asList("PLAYLIST_EXPANDED"), broadcasts());
        assertEquals(PlaylistStatus.EXPANDED, PlaylistManager.readStatus(app));

        handle(intent("SAVE", ""));
        assertEquals(Arrays.asList("ERROR ERROR_SAVING"), broadcasts());
        assertFalse(saved().exists());
    }

    @Test
    public void cancelDuringWorkEndsItCancelled() throws Exception {
        new Playlist.PlaylistLoader(expanded()).save(app, FILE);
        PlaylistManager.setCurrentPlaylist(fromResources());
        Intent cancel = intent("CANCEL", null);
        PlaylistManager service = Robolectric.buildService(PlaylistManager.class, cancel).create().get();
        // The cancel goes to this same instance, and the next two requests on it must both end
        // cancelled. Loading gives CANCELLED_LOADING, expanding gives CANCELLED_EXPANDING, and the
        // playlist keeps no tracks.
        service.onStartCommand(cancel, 0, 1);

        service.onHandleIntent(PlaylistManager.createLoadIntent(app, FILE));
        assertEquals(Arrays.asList("ERROR CANCELLED_LOADING"), broadcasts());
        service.onHandleIntent(expandIntent(FILE));
        assertEquals(Arrays.asList("ERROR CANCELLED_EXPANDING"), broadcasts());
        assertEquals(0, PlaylistManager.getCurrentPlaylist().tracks.size());
    }

    @Test
    public void expandingCountsAsLoadingAndSaving() {
        PlaylistManager.setCurrentPlaylist(fromResources());
        try {
            // Without the arrays' ids the expansion stops at getStringArray(0), still EXPANDING.
            handle(intent("EXPAND", FILE));
        } catch (Resources.NotFoundException expected) {
        }
        // The failed expansion leaves the status at EXPANDING. While in that state, isLoading,
        // isExpanding and isSaving must all report true.
        assertEquals(PlaylistStatus.EXPANDING, PlaylistManager.readStatus(app));
        assertTrue(PlaylistManager.isLoading(app));
        assertTrue(PlaylistManager.isExpanding(app));
        assertTrue(PlaylistManager.isSaving(app));

        // A load moves the status away from EXPANDING, and all three queries must then report
        // false.
        handle(PlaylistManager.createLoadIntent(app, FILE));
        assertFalse(PlaylistManager.isLoading(app));
        assertFalse(PlaylistManager.isExpanding(app));
        assertFalse(PlaylistManager.isSaving(app));
    }
}
