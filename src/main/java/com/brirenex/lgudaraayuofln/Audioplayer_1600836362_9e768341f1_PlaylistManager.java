package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles one intent at a time on a worker thread, while onStartCommand runs on the main thread,
 * so a cancel intent can reach work already in progress. The status is stored in shared
 * preferences so the static helpers can read it through any context. Results go out as broadcasts
 * through broadcaster.
 */
public class Audioplayer_1600836362_9e768341f1_PlaylistManager 
        extends IntentService {

    /**
     * An {@link android.content.Intent} action string that represents an intent that loads a 
     * playlist from a file in storage.
     *
     * @see #EXTRA_FILENAME
     * @see #EXTRA_MAX_AGE_MILLISECS
     */
    static final String ACTION_LOAD =
            "com.brirenex.lgudaraayuofln.Audioplayer_1600836362_9e768341f1.PlaylistManager.action.LOAD";

    /**
     * An {@link android.content.Intent} action string that represents an intent that expands 
     * the current playlist with tracks from string array resources.
     *
     * @see #EXTRA_FILES_RES_ID
     * @see #EXTRA_TITLES_RES_ID
     * @see #EXTRA_DESCRIPTIONS_RES_ID
     * @see #EXTRA_TRACK_TYPES_RES_ID
     * @see #EXTRA_SAVE_AFTER_EXPANDING
     */
    public static final String ACTION_EXPAND = 
            "com.brirenex.lgudaraayuofln.Audioplayer_1600836362_9e768341f1.PlaylistManager.action.EXPAND";

    /**
     * An {@link android.content.Intent} action string that represents an intent that saves the
     * current playlist to a file in storage.
     */
    public static final String ACTION_SAVE = 
            "com.brirenex.lgudaraayuofln.Audioplayer_1600836362_9e768341f1.PlaylistManager.action.SAVE";

    /**
     * An {@link android.content.Intent} action string that represents an intent that cancels 
     * the loading and expanding operations in progress.
     */
    public static final String ACTION_CANCEL = 
            "com.brirenex.lgudaraayuofln.Audioplayer_1600836362_9e768341f1.PlaylistManager.action.CANCEL";

    /**
     * Extras use a shorter prefix than the actions and broadcasts. Senders and receivers must use
     * the same names, so keep these strings unchanged.
     */
    private static final String EXTRA_PREFIX = 
            "com.brirenex.lgudaraayuofln.PlaylistManager.extra";

    /**
     * The name of an extra field in an {@link android.content.Intent} object.
     * <p>
     * It can indicate a filename string.
     */
    static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";

    /**
     * The name of an extra field in an {@link android.content.Intent} object.
     * <p>
     * It can indicate an age in milliseconds (long) for a loaded playlist. If the loaded playlist
     * is older than this then it will be refused.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";

    /**
     * The name of an extra field in an {@link android.content.Intent} object.
     * <p>
     * It can indicate a resource ID (integer) for a string array of audio file names.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";

    /**
     * The name of an extra field in an {@link android.content.Intent} object.
     * <p>
     * It can indicate a resource ID (integer) for a string array of titles of audio files.
     */
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";

    /**
     * The name of an extra field in an {@link android.content.Intent} object.
     * <p>
     * It can indicate a resource ID (integer) for a string array of descriptions of audio files.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";

    /**
     * The name of an extra field in an {@link android.content.Intent} object.
     * <p>
     * It can indicate a resource ID (integer) for a string array of types of audio files.
     */
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";

    /**
     * The name of an extra field in an {@link android.content.Intent} object.
     * <p>
     * It can indicate a boolean choice of whether to save an expanded playlist.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";

    private static final String BROADCAST_PREFIX = 
            "com.brirenex.lgudaraayuofln.Audioplayer_1600836362_9e768341f1.PlaylistManager.broadcast";

    /**
     * Sent after a successful load, with the filename and playlist ID extras. The loaded playlist
     * is already the current one when this is sent.
     */
    static final String BROADCAST_PLAYLIST_LOADED =
            BROADCAST_PREFIX + ".PLAYLIST_LOADED";

    /**
     * Sent when a load ends without a playlist and was not cancelled. The status extra tells why:
     * STALE, NOT_FOUND or ERROR_LOADING.
     */
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            BROADCAST_PREFIX + ".PLAYLIST_NOT_LOADED";

    /**
     * Sent after a successful save, with the filename extra.
     */
    static final String BROADCAST_PLAYLIST_SAVED =
            BROADCAST_PREFIX + ".PLAYLIST_SAVED";

    /**
     * Sent after a successful expansion, with the ID of the new playlist. That playlist is already
     * the current one when this is sent.
     */
    static final String BROADCAST_PLAYLIST_EXPANDED =
            BROADCAST_PREFIX + ".PLAYLIST_EXPANDED";

    /**
     * The extra that carries the filename a broadcast refers to.
     *
     * @see #BROADCAST_ERROR
     * @see #BROADCAST_PLAYLIST_LOADED
     * @see #BROADCAST_PLAYLIST_SAVED
     */
    public static final String BROADCAST_EXTRA_FILENAME = EXTRA_FILENAME;

    /**
     * The extra that carries the ID of the playlist a broadcast refers to.
     *
     * @see #BROADCAST_ERROR
     * @see #BROADCAST_PLAYLIST_LOADED
     * @see #BROADCAST_PLAYLIST_EXPANDED
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";

    /**
     * A broadcast action that indicates an error or a cancelled operation. The status extra
     * tells which; the filename and playlist ID extras are included when known.
     */
    public static final String BROADCAST_ERROR = BROADCAST_PREFIX + ".ERROR";

    /**
     * Holds a PlaylistStatus name; parse it back with PlaylistStatus.valueOf.
     */
    static final String BROADCAST_EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";

    private static final String SHARED_PREFS_FILENAME =
            "com.brirenex.lgudaraayuofln.Audioplayer_1600836362_9e768341f1.PlaylistManager";

    private static final String SHARED_PREFS_STATUS = "STATUS";

    /**
     * Static so it outlives each service instance. It is written by successful loads and
     * expansions and by setCurrentPlaylist, and read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    /**
     * Set on the main thread by a cancel intent and read on the worker thread, so it is volatile.
     * Nothing resets it within a service instance.
     */
    private volatile boolean cancelled;
    private volatile Playlist.PlaylistLoader fileHandler;
    /**
     * Always equal to the last value passed to setStatus. Error and not-loaded broadcasts copy it
     * into their status extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistExpander expander;
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    public Audioplayer_1600836362_9e768341f1_PlaylistManager() {

        super("Audioplayer_1600836362_9e768341f1_PlaylistManager");
    }

    /**
     * Creates an intent that starts this service to load a playlist from the given file.
     * The loaded playlist is accepted whatever its age.
     *
     * @param filename name of the file to load
     */
    static Intent createLoadIntent(Context c, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, c,
                Audioplayer_1600836362_9e768341f1_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);

        // No age limit
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null on cancellation, loader failure, a stale playlist or a read error. All but
     * cancellation set a status; then it stays as the caller left it. A maxAgeMillis of 0 or less
     * turns off the age check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;

        fileHandler = new Playlist.PlaylistLoader();
        if (fileHandler == null)
            return playlist;

        try {

            // Taken before reading so the time spent reading does not count toward the playlist's
            // age.
            long now = System.currentTimeMillis();

            fileHandler.load(this, filename);
            if (fileHandler.isCancelled() || fileHandler.hasFailed()) {
                if (fileHandler.hasFailed())
                    setStatus(PlaylistStatus.ERROR_LOADING);
                return playlist;
            }

            long playlistAge = now - fileHandler.timestamp;

            if (maxAgeMillis > 0) {

                // A timestamp in the future gives a negative age and counts as stale. Example:
                // limit 86400000, saved 90000000 ms ago, so the playlist is refused.
                if (playlistAge < 0 || playlistAge > maxAgeMillis) {

                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
            }

            playlist = fileHandler.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);

            // AudioService is told before the broadcast. The current playlist is only replaced
            // later, in broadcastPlaylistLoaded.
            AudioService.onPlaylistLoaded(playlist);

        } catch (FileNotFoundException e) {

            // Caught before IOException, its superclass, so a missing file gets its own status.
            setStatus(PlaylistStatus.NOT_FOUND);

        } catch (IOException e) {

            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Retrieves the playlist service's current status from persistent storage.
     * 
     * @param c context of the service
     * 
     * @return the current status of the service
     */
    static PlaylistStatus getStatus(ContextWrapper c) {
        
        // Returns UNKNOWN when no status has been stored yet. valueOf throws on any name that
        // matches no PlaylistStatus constant, so renaming a constant breaks reading values stored
        // earlier.
        PlaylistStatus statusResult = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs = c.getSharedPreferences(
                SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);

        if ((sharedPrefs != null) && (sharedPrefs.contains(SHARED_PREFS_STATUS))) {

            String statusStr = sharedPrefs.getString(
                    SHARED_PREFS_STATUS, PlaylistStatus.UNKNOWN.name());

            statusResult = PlaylistStatus.valueOf(statusStr);
        }

        return statusResult;
    }

    /**
     * 
     * @return a string to prepend to each action
     */
    public static String getActionPrefix() {

        // Must stay equal to the start of every ACTION_ string, up to and including the dot before
        // "action"; BROADCAST_PREFIX begins with it too.
        return "com.brirenex.lgudaraayuofln.Audioplayer_1600836362_9e768341f1.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist p) {

        currentPlaylist = p;
    }

    /**
     * A null playlist, or a null or empty filename, fails at once with ERROR_SAVING and a
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if ((playlist == null) || (filename == null) || "".equals(filename)) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

            return;
        }

        // SAVING must be set before writing: onDestroy cancels file work only when the status is
        // not SAVING.
        setStatus(PlaylistStatus.SAVING);

        fileHandler = new Playlist.PlaylistLoader(playlist);
        if (fileHandler == null) {

            return;
        }

        try {

            fileHandler.save(this, filename);

            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);

            return;

        } catch (IOException e) {

            e.printStackTrace();
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and the stored copy together, so the static status checks agree with the
     * broadcasts.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;
        saveStatus(SHARED_PREFS_STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);

        this.broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String name, PlaylistStatus status) {

        SharedPreferences sharedPrefs = getSharedPreferences(
                                                    SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        if (sharedPrefs == null)
            return;

        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (editor == null)
            return;

        editor.putString(name, status.name());
        // commit writes synchronously, so a getStatus call made right after this returns sees the
        // new value.
        editor.commit();
    }

    /**
     * Set the status before calling this, because the status extra copies the current value.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
        
        if (filename != null)
            intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
        
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }

    /**
     * 
     * @param c context of the service
     * 
     * @return whether the current status of the service is {@linkplain PlaylistStatus#EXPANDING expanding}
     * 
     * @see #setStatus(PlaylistStatus)
     */
    static boolean isExpanding(ContextWrapper c) {

        return getStatus(c) == PlaylistStatus.EXPANDING;
    }

    /**
     * 
     * @param c context of the service
     * 
     * @return whether the current status of the service is 
     * {@linkplain PlaylistStatus#EXPANDING expanding} or {@linkplain PlaylistStatus#LOADING loading}
     * 
     * @see #setStatus(PlaylistStatus)
     */
    static boolean isLoadingOrExpanding(ContextWrapper c) {

        PlaylistStatus status = getStatus(c);

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * 
     * @param c context of the service
     * 
     * @return whether the current status of the service is 
     * {@linkplain PlaylistStatus#EXPANDING expanding} or {@linkplain PlaylistStatus#SAVING saving}
     * 
     * @see #setStatus(PlaylistStatus)
     */
    static boolean isSavingOrExpanding(ContextWrapper c) {

        PlaylistStatus status = getStatus(c);

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Every broadcast method uses broadcaster, so it must exist before any intent is handled.
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>Cancels file work and expanding still in progress, unless a save is under way.</p>
     */
    @Override
    public void onDestroy() {

        // A save in progress is left to finish; loads and expansions are cancelled.
        if (this.status != PlaylistStatus.SAVING) {

            if (fileHandler != null && (fileHandler.isPending() || fileHandler.isRunning()))
                fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null)
            return;

        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {

            // Set first so isLoadingOrExpanding reports true for the whole load.
            setStatus(PlaylistStatus.LOADING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Defaults to one day
            long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                                                            86400000L);

            // A missing or empty filename fails before any file access.
            if (filename == null || "".equals(filename)) {

                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);

                return;
            }

            Playlist p = loadPlaylist(filename, maxAgeMillis);

            // Cancellation wins over a result, so a playlist loaded just before a cancel is not
            // broadcast, even though AudioService has already been told.
            if (cancelled
                    || (fileHandler != null && fileHandler.isCancelled())
                    || (expander != null && expander.isCancelled())) {

                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);

                return;
            }

            if (p != null) {

                broadcastPlaylistLoaded(p, filename);

                return;
            }

            // Reached for stale, missing or unreadable files and for loader failure.
            broadcastPlaylistNotLoaded(filename);
            
            return;
        }

        if (ACTION_EXPAND.equals(action)) {

            setStatus(PlaylistStatus.EXPANDING);

            // Read once so that later changes to currentPlaylist do not affect this expansion.
            Playlist pl = currentPlaylist;
            if (pl == null) {

                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);

                return;
            }

            // Kept for the error broadcasts below.
            String playlistId = pl.id;

            // Retrieve extras from intent
            int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            // All four resource IDs must be supplied. A missing one defaults to 0, which is not a
            // valid resource ID, and getStringArray throws for it.
            int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename turns saving off. A null filename with the flag set still reaches
            // savePlaylist, which reports ERROR_SAVING.
            boolean saveAfterExpanding = ("".equals(saveFileName)) ? false :
                                    intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist playlist = null;
            if (cancelled) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, pl.id);
                return;

            } else {

                Resources resources = getResources();
                if (resources != null) {

                    expander = new Playlist.PlaylistExpander(pl.id, pl.name);
                    if (expander != null) {

                        String[] fileNames, titles, descriptions, trackTypes;

                        fileNames = resources.getStringArray(filesResId);
                        titles = resources.getStringArray(titlesResId);
                        descriptions = resources.getStringArray(descriptionsResId);
                        trackTypes = resources.getStringArray(trackTypesResId);

                        // Copies these fields from the source playlist so the expanded playlist
                        // keeps them.
                        Playlist.PlaylistExpander currentExpander = expander;
                        currentExpander.options = pl.options;
                        currentExpander.flags = pl.flags;
                        currentExpander.settings = pl.settings;
                        currentExpander.extras = pl.extras;

                        playlist = currentExpander.
                                expand(fileNames, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // Cancellation during the build wins over any result.
            if (expander != null && expander.isCancelled()) {

                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);

                return;
            }

            if (playlist != null) {

                setStatus(PlaylistStatus.EXPANDED);

                // AudioService receives the expanded playlist. The broadcast then makes it
                // current.
                AudioService.onPlaylistExpanded(playlist);
                broadcastPlaylistExpanded(playlist);

                // The save runs after the broadcast, and its status replaces EXPANDED.
                if (saveAfterExpanding)
                    savePlaylist(playlist, saveFileName);

                return;
            }

            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);

            return;
        }

        if (ACTION_SAVE.equals(action)) {

            // A null current playlist or a missing filename ends in ERROR_SAVING inside
            // savePlaylist.
            setStatus(PlaylistStatus.SAVING);

            String filename = intent.getStringExtra(EXTRA_FILENAME);
            savePlaylist(currentPlaylist, filename);
            return;
        }

        if (ACTION_CANCEL.equals(action)) {

            // Cancelling is handled in onStartCommand
            return;
        }
    }

    private void broadcastPlaylistLoaded(Playlist parameter, String filename) {

        if (parameter == null)
            return;

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Set current playlist
        currentPlaylist = parameter;
       
        // The current playlist is already replaced when the broadcast is sent, so receivers
        // calling getCurrentPlaylist see the new one.
        intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_PLAYLIST_ID, parameter.id);

        this.broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(BROADCAST_EXTRA_STATUS, status.name());
        intent.putExtra(BROADCAST_EXTRA_FILENAME, filename);

        this.broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {

        if (playlist == null)
            return;

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Set current playlist
        currentPlaylist = playlist;
       
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * {@inheritDoc}
     * 
     * <p>A cancel intent cancels the work in progress and stops the service.</p>
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread before the intent is queued, so a cancel reaches the work in
        // progress instead of waiting behind it. The cancel intent still goes to super, and
        // onHandleIntent ignores it.
        if (intent != null) {

            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {

                cancelled = true;

                if (fileHandler != null)
                    fileHandler.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

                if (expander != null)
                    expander.cancel();

                // Stopping the service also runs onDestroy, which cancels the same work again
                // unless a save is under way.
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
