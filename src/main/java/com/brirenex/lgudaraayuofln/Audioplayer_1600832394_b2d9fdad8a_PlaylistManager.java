/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeps the latest loaded or expanded playlist in a static field that other classes read and set,
 * and reports each outcome with a local broadcast. Every step goes through setStatus, which
 * updates a volatile field and mirrors the value into private shared preferences, so readStatus
 * and the is* helpers can report progress from elsewhere. Cancel requests are handled in
 * onStartCommand on the main thread: they flag the service and cancel the active loader or
 * expander. onDestroy does the same for any unfinished work.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1600832394_b2d9fdad8a_PlaylistManager extends IntentService {
    /**
     * These are volatile because onStartCommand and onDestroy read and cancel them on the main
     * thread while onHandleIntent uses them on the worker thread. Each load and each save replaces
     * the loader field.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only a cancel request sets this, and nothing clears it, so it stays true for the rest of
     * this service instance and every later load or expand request queued here reports
     * cancellation.
     */
    private volatile boolean cancelled;
    /**
     * broadcastError and the not-loaded broadcast read this field, so the status must be set
     * before either is sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * This field is static and shared with callers. onHandleIntent replaces it after a successful
     * load or expansion, before broadcasting, and expansion reads it as the baseline.
     */
    private static Playlist currentPlaylist;
    /**
     * This also names the shared preferences file, so putStatus and readStatus must build the same
     * name from it.
     */
    private static final String PACKAGE_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600832394_b2d9fdad8a";
    private static final String ACTION_PREFIX = PACKAGE_NAME + ".PlaylistManager.";

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

    /**
     * Extra keys use this prefix, which differs from ACTION_PREFIX, so receivers must read extras
     * with exactly these keys.
     */
    private static final String EXTRA_PREFIX = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.";

    /**
     * Shared preferences key under which the current status is stored
     */
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * Extra key for the status of a playlist (the name of a PlaylistStatus value)
     */
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

    /**
     * Extra key for the filename of a playlist to load or save
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";

    /**
     * Extra key for the id of a playlist (use in broadcasting event containing a loaded Playlist)
     */
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    /**
     * Extra key for the max age of a saved playlist
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /**
     * Extra key for expanding an existing Playlist from a parallel array of tracks to add.
     */
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";

    /**
     * Extra key for the array of titles of each track
     */
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";

    /**
     * Extra key for the array of descriptions of each track.
     */
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";

    /**
     * Extra key for the array of track types to add
     */
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";

    /**
     * Extra key that determines whether to save the Playlist after expansion.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Broadcast action for a successfully loaded Playlist
     */
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast action for a successfully expanded Playlist
     */
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

    /**
     * Broadcast action for a successfully saved Playlist
     */
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";

    /**
     * Action for broadcasting PlaylistLoader or PlaylistExpander error status
     */
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

    /**
     * Action for broadcasting unloaded Playlist
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * This is assigned in onCreate, and every broadcast sent here goes through it.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * The name is passed to IntentService, which gives it to its worker thread.
     */
    public Audioplayer_1600832394_b2d9fdad8a_PlaylistManager() {
        super("Audioplayer_1600832394_b2d9fdad8a_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * A max age of 0 turns off the age check in loadPlaylist, so a saved playlist of any age is
     * accepted. Without this extra, onHandleIntent would default to 86400000 ms, which is one day.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600832394_b2d9fdad8a_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // The status is recorded before the filename is checked, so a request with no
                // filename goes from LOADING to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // broadcastError adds the filename only when it is non-null, so an empty
                    // string is sent but a null is left out.
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation wins even when a playlist came back. loadPlaylist may already
                    // have set FRESH and notified AudioService; this branch overrides the status
                    // to CANCELLED_LOADING and leaves currentPlaylist unchanged.
                    if (cancelled || (loader != null && loader.isCancelled()) ||
                            expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent intentPlaylistLoaded = new Intent();
                            intentPlaylistLoaded.setAction(BROADCAST_PLAYLIST_LOADED);
                            intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // currentPlaylist is set before the broadcast, so receivers that call
                            // getCurrentPlaylist see the new playlist. The broadcast itself
                            // carries only the filename and id.
                            currentPlaylist = playlist;
                            intentPlaylistLoaded.putExtra(EXTRA_FILENAME, filename);
                            intentPlaylistLoaded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentPlaylistLoaded);
                        }
                    } else {
                        // The status sent here is whatever loadPlaylist left: NOT_FOUND, STALE or
                        // ERROR_LOADING.
                        Intent intentPlaylistNotLoaded = new Intent();
                        intentPlaylistNotLoaded.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        intentPlaylistNotLoaded.putExtra(EXTRA_STATUS, status.name());
                        intentPlaylistNotLoaded.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(intentPlaylistNotLoaded);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // This takes a snapshot of the static field, so a setCurrentPlaylist call during
                // expansion changes neither the baseline nor the id used in error broadcasts.
                Playlist playlistBaseline = currentPlaylist;
                if (playlistBaseline == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist playlist = null;
                    String baselinePlaylistId = playlistBaseline.id;
                    // Each id defaults to 0 when its extra is missing. All four must name existing
                    // string-array resources, because getStringArray throws
                    // Resources.NotFoundException for an unknown id.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // For example, a filename of "" gives false. A null filename passes this test
                    // when the flag is set, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // If a cancel has already arrived in this instance, the request ends here,
                    // before any expander is created.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistBaseline.id);
                        return;
                    } else if (playlistBaseline != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.PlaylistExpander(playlistBaseline.id,
                                    playlistBaseline.name);
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The baseline's current index, repeat mode, shuffle mode and
                                // position are copied, so the expanded playlist carries the same
                                // playback state.
                                expander.currentIndex = playlistBaseline.currentIndex;
                                expander.repeatMode = playlistBaseline.repeatMode;
                                expander.shuffleMode = playlistBaseline.shuffleMode;
                                expander.position = playlistBaseline.position;
                                playlist = expander.expand(files, titles, descriptions,
                                        trackTypes).build();
                            }
                        }
                    }
                    // Cancellation is checked before the result, so a cancelled expansion reports
                    // CANCELLED_EXPANDING even if build returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, baselinePlaylistId);
                    } else if (playlist != null) {
                        // The status is EXPANDED before AudioService and the broadcast receivers
                        // hear of the new playlist.
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the expanded playlist, and this happens before
                        // currentPlaylist is replaced.
                        AudioService.onPlaylistExpanded(playlist);
                        if (playlist != null) {
                            Intent intentPlaylistExpanded = new Intent();
                            intentPlaylistExpanded.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            intentPlaylistExpanded.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                            broadcastManager.sendBroadcast(intentPlaylistExpanded);
                        }
                        // Saving runs synchronously on the worker thread after the expanded
                        // broadcast. It moves the status from EXPANDED to SAVING, then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, baselinePlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // This saves whatever currentPlaylist holds at this moment; if it is null,
                // savePlaylist reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the load succeeds and its stored timestamp is recent enough.
     * Otherwise it returns null and sets NOT_FOUND, STALE or ERROR_LOADING. If the loader was
     * cancelled without failing, the status stays LOADING, and onHandleIntent turns that into
     * CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The current time is taken before load runs, so the time the load itself takes
                // does not add to the age.
                long modifiedTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // For example, a timestamp two hours old gives an age of 7,200,000 ms, which
                    // is under a one-day limit of 86,400,000, so the status is FRESH. A timestamp
                    // in the future gives a negative age, which counts as STALE unless the limit
                    // is 0 or less.
                    long age = modifiedTime - loader.timestamp;
                    if (maxAgeMillisecs <= 0L ||
                        (age >= 0L && age <= maxAgeMillisecs)) {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService learns of the playlist here, before onHandleIntent updates
                        // currentPlaylist and broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, is rejected with ERROR_SAVING and an error
     * broadcast. Otherwise the playlist is written through a loader that wraps it and a saved
     * broadcast is sent; an IOException falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);
        // The saving loader is stored in the shared loader field, so a cancel request can reach
        // it, while onDestroy leaves it alone as long as the status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader != null) {
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field supplies the status extra in broadcasts and the preference lets other components
     * read it, so both are changed together.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        putStatus(PREF_KEY_STATUS, status);
    }

    private void putStatus(String key, PlaylistStatus status) {
        SharedPreferences sharedPref = this.getSharedPreferences(PACKAGE_NAME + ".PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before the next step on the
                // worker thread runs.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN only when no status has been stored. A stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPref = contextWrapper.getSharedPreferences(PACKAGE_NAME + ".PlaylistManager",
                Context.MODE_PRIVATE);
        if (sharedPref != null && sharedPref.contains(PREF_KEY_STATUS)) {
            String statusString = sharedPref.getString(PREF_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * EXPANDING counts as loading here.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING also counts as saving here, so during an expansion both isLoading and isSaving
     * return true.
     */
    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * The status extra comes from the current field, so callers set the failing status first. The
     * filename and id are added only when they are non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent intentError = new Intent();
        intentError.setAction(BROADCAST_ERROR);
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        intentError.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intentError.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            intentError.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        broadcastManager.sendBroadcast(intentError);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intentPlaylistSaved = new Intent();
        intentPlaylistSaved.setAction(BROADCAST_PLAYLIST_SAVED);
        intentPlaylistSaved.addCategory(Intent.CATEGORY_DEFAULT);
        intentPlaylistSaved.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intentPlaylistSaved);
    }

    /**
     * This runs on the main thread as each intent arrives, before super queues it, so a cancel
     * takes effect while earlier work is still running on the worker thread. The cancel intent is
     * still queued and reaches onHandleIntent afterwards.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // The loader is cancelled by setting its state directly, while the expander is
                    // cancelled through its cancel method.
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop, so onDestroy follows and cancels any
                // remaining pending or running work.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // A loader is left alone while the status is SAVING, so an unfinished save is not marked
        // cancelled; otherwise only pending or running work is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }
}
