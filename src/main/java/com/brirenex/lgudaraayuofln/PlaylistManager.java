/*
 * Background service that loads, expands and saves one shared playlist, handling each LOAD, EXPAND
 * or SAVE intent in turn on its IntentService worker thread. Every status change is written to
 * private SharedPreferences, so the static isLoading, isExpanding and isSaving queries work from
 * other components. Results go out as local broadcasts carrying the filename, the playlist id and,
 * on failure, the status name. A static currentPlaylist links the steps: a fresh LOAD or
 * setCurrentPlaylist fills it, EXPAND requires and replaces it, and SAVE writes it. CANCEL is
 * acted on in onStartCommand on the main thread, so it reaches a task that is already running.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PlaylistManager extends IntentService {
    /**
     * Actions and broadcasts are built from this prefix. The extra keys below use their own
     * literal prefix and do not follow it.
     */
    private static final String PACKAGE_PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600831735_e98930df38.PlaylistManager.";
    /**
     * Preferences file that holds the persisted status under STATUS_KEY.
     */
    private static final String PREFS_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600831735_e98930df38.PlaylistManager";

    // Intent actions
    static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";

    // Intent data
    static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
    static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
    /**
     * Max age for LOAD. When the extra is absent it defaults to one day; 0 or a negative value
     * turns off the staleness check.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string. A missing filename passes that
     * check, and the save then ends in savePlaylist's ERROR_SAVING path.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Broadcasts
    static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

    private static final String STATUS_KEY = "STATUS";

    // Instance of the current playlist
    private static Playlist currentPlaylist = null;

    /**
     * Written on the worker thread and read by onDestroy and broadcastError; volatile keeps those
     * reads current.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * volatile because onStartCommand and onDestroy cancel these from the main thread while the
     * worker may be using them.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    private LocalBroadcastManager broadcastManager;

    /**
     * Only ever set to true in this class. A new service instance starts with false.
     */
    private volatile boolean cancelled;

    /**
     * Names the worker thread that IntentService creates.
     */
    public PlaylistManager() {
        super("Audioplayer_1600831735_e98930df38_PlaylistManager");
    }

    /**
     * Persists every transition, so readStatus in another component sees the same value.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        saveStatus(STATUS_KEY, status);
    }

    /**
     * commit() writes synchronously, so the stored status is current before the broadcast that
     * follows a setStatus.
     */
    private void saveStatus(String key, PlaylistStatus s) {
        SharedPreferences p = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (p!=null) {
            SharedPreferences.Editor e = p.edit();
            if (e!=null) {
                e.putString(key, s.name());
                e.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing is stored yet. valueOf throws IllegalArgumentException if the
     * stored string is not an enum constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus s = PlaylistStatus.UNKNOWN;

        SharedPreferences p = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (p!=null) {
            if (p.contains(STATUS_KEY)) {
                s = PlaylistStatus.valueOf(p.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return s;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled; every broadcast helper depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, loader holds the save wrapper from savePlaylist, so it is left alone. An
        // active expander is cancelled in either case.
        if (status!=PlaylistStatus.SAVING) {
            if (loader!=null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander!=null && (expander.isPending() || expander.isRunning())) expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents arrive one at a time, in the order they were queued.
        if (intent!=null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DateUtils.DAY_IN_MILLIS);

                // Only null and the empty string are rejected. broadcastError then omits a null
                // filename.
                if (filename==null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked after the load finishes and overrides its result.
                    // The expander test can still see one left over from an earlier EXPAND in this
                    // instance.
                    if (cancelled
                            || (loader!=null&&loader.isCancelled())
                            || (expander!=null&&expander.isCancelled())
                        ) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // Note: null if the playlist was missing, stale or could not be read.
                        if (playlist!=null) {
                            broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            broadcastPlaylistNotLoaded(filename);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND needs a playlist from an earlier fresh LOAD or from setCurrentPlaylist.
                if (currentPlaylist==null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    // The id is captured now because currentPlaylist is replaced once the
                    // expansion succeeds.
                    String currentPlaylistId = currentPlaylist.id;

                    // The four array resources are read in parallel by getStringArray, so the
                    // caller must supply all four ids; each defaults to 0 when absent.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = !"".equals(filename)
                                                    && intent.getBooleanExtra(
                                                            EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expanded;
                    // Checked before any work begins, so a CANCEL that arrived earlier skips the
                    // expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.id);
                        return;
                    } else if (currentPlaylist!=null) {
                        Resources r = getResources();
                        if (r!=null) {
                            expander = new Playlist.PlaylistExpander(
                                    currentPlaylist.id, currentPlaylist.name
                                );
                            if (expander!=null) {
                                String[] files = r.getStringArray(filesResId);
                                String[] titles = r.getStringArray(titlesResId);
                                String[] descriptions = r.getStringArray(descriptionsResId);
                                String[] trackTypes = r.getStringArray(trackTypesResId);
                                Playlist.PlaylistExpander current = expander;
                                // Carry the playlist's properties over to the expanded playlist
                                current.author = currentPlaylist.author;
                                // Author, description, language and category are copied so the
                                // expanded playlist keeps the original's metadata.
                                current.description = currentPlaylist.description;
                                current.language = currentPlaylist.language;
                                current.category = currentPlaylist.category;
                                expanded = current
                                        .expand(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expanded = null;
                            }
                        } else {
                            expanded = null;
                        }
                    } else {
                        expanded = null;
                    }

                    // Cancellation wins even when a playlist was built.
                    if (expander!=null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expanded!=null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Let AudioService know the playlist was expanded.
                        AudioService.onPlaylistExpanded(expanded);

                        if (expanded!=null) {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast and before any save, so receivers and
                            // a later SAVE both see the expanded playlist.
                            currentPlaylist = expanded;
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        // The save reuses the EXPAND intent's filename and runs on the same worker
                        // pass.
                        if (saveAfterExpanding) {
                            savePlaylist(expanded, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever currentPlaylist holds; when it is null, savePlaylist sets
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // savePlaylist sets its own status and broadcasts both success and failure.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // NOOP: cancelling is handled in onStartCommand()
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread as each intent arrives, ahead of the queued
        // onHandleIntent. This lets CANCEL reach a load or expansion already in progress.
        if (intent!=null && ACTION_CANCEL.equals(intent.getAction())) {

            // Flag the cancellation so the running task stops.
            cancelled = true;

            // Interrupt any loading and expanding in progress.
            if (loader!=null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            // Setting state directly is how a loader is cancelled here; the expander has its own
            // cancel().
            if (expander!=null) expander.cancel();

            // Stop this service.
            stopSelf();
        }
        // Also queues CANCEL for onHandleIntent, which returns on it without doing anything.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * The status name lets receivers tell ERROR_* from CANCELLED_* outcomes. The filename and id
     * are added only when known.
     */
    private void broadcastError(String filename, String currentPlaylistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename!=null) broadcast.putExtra(EXTRA_FILENAME, filename);
        if (currentPlaylistId!=null) broadcast.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Returns a playlist only when the status becomes FRESH. Otherwise it returns null and leaves
     * STALE, NOT_FOUND or ERROR_LOADING as the status, or LOADING if the load was cancelled.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;

        // Replaces any earlier loader, so onStartCommand cancels this one.
        loader = new Playlist.PlaylistLoader();
        if (loader!=null) {
            try {
                // Taken before load() so the age is measured from when the request started.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // File exists
                    long fileAge = now - loader.timestamp;
                    // Example: with maxAge 86,400,000 (one day) and a file saved 90,000,000 ms
                    // before now, the age exceeds maxAge and the file is STALE. A timestamp later
                    // than now gives a negative age and is also STALE. With maxAge 0 any file is
                    // accepted.
                    if (maxAge>0 && (fileAge<0 || fileAge>maxAge)) {
                        // File exists, but is older than we want to accept
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // File exists and is fresh enough!
                        result = loader.getPlaylist(this);
                        // AudioService gets the playlist before the caller broadcasts it.
                        setStatus(PlaylistStatus.FRESH);

                        // Hand the loaded playlist to AudioService.
                        AudioService.onPlaylistLoaded(result);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
                result = null;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
                result = null;
            }
        }

        return result;
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // Keep a reference for getCurrentPlaylist()
        currentPlaylist = playlist;

        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(broadcast);
    }

    private void broadcastPlaylistNotLoaded(String filename) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // Carries why nothing loaded: STALE, NOT_FOUND or ERROR_LOADING, or LOADING after a
        // cancelled load.
        broadcast.putExtra(EXTRA_STATUS, status.name());
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * Reports failure for a null playlist, a null or empty filename, or an IOException from
     * save().
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            boolean savingSucceeded = false;
            // Kept in the loader field while saving; because the status is SAVING, onDestroy does
            // not cancel it.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader!=null) {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // Sent only after save() returns without throwing.
                    broadcastPlaylistSaved(filename);
                    savingSucceeded = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Stays false if save() throws, so the failure path always broadcasts an error.
            if (!savingSucceeded) {
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    // Status queries read the persisted status, so they work from outside the service.
    private static boolean isPending(ContextWrapper cw, PlaylistStatus... queries) {
        // Reads the stored status once and compares it against each query.
        PlaylistStatus currentStatus = readStatus(cw);
        for (PlaylistStatus query : queries) {
            if (currentStatus == query) return true;
        }
        return false;
    }
    /**
     * An expansion also counts as loading.
     */
    static boolean isLoading(ContextWrapper cw) {
        return isPending(cw, PlaylistStatus.LOADING, PlaylistStatus.EXPANDING);
    }
    static boolean isExpanding(ContextWrapper cw) {
        return isPending(cw, PlaylistStatus.EXPANDING);
    }
    /**
     * An expansion counts as saving too, since it can end in a save.
     */
    static boolean isSaving(ContextWrapper cw) {
        return isPending(cw, PlaylistStatus.SAVING, PlaylistStatus.EXPANDING);
    }

    /**
     * Sets max age 0, so any existing file is accepted however old.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, PlaylistManager.class);
        intent.putExtra(PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Static, so it outlives a stopped service while the process lives. It is null until a fresh
     * load, an expansion or setCurrentPlaylist fills it.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }
}
