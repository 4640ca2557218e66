/*
 * Runs playlist work on a background worker thread, one queued intent at a time: loading a
 * playlist from a file, expanding the current playlist from string-array resources, and saving a
 * playlist to a file. Each operation moves a status through setStatus, which keeps it in a field
 * for this instance's broadcasts and also writes it to private SharedPreferences, so the static
 * helpers can read it from other components. Outcomes are reported as local broadcasts: loaded,
 * not loaded, expanded, saved, or an error carrying the status name. A loaded or expanded playlist
 * is kept in a static field that expand and save both read. A cancel intent is acted on in
 * onStartCommand, before queuing, so it can flag work already running on the worker thread.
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

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1600836099_4f09a4e6de_PlaylistManager extends IntentService {

    /**
     * Actions for incoming intents; LOAD, EXPAND and SAVE are handled in onHandleIntent, while
     * CANCEL takes effect in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.action.CANCEL";
    /**
     * Extra keys; FILENAME, STATUS and PLAYLIST_ID are also put on the outgoing broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Actions of the broadcasts sent through LocalBroadcastManager, so only receivers registered
     * in this process get them.
     */
    private static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_ERROR = "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.broadcast.ERROR";
    /**
     * Preference key under which setStatus stores the status name.
     */
    private static final String KEY_STATUS = "STATUS";
    /**
     * Static, so it outlives this service instance, which the framework destroys once its queue is
     * empty.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Only ever set to true, in onStartCommand, so it holds for the rest of this instance's life;
     * a new instance starts with false.
     */
    private volatile boolean cancelled;

    public Audioplayer_1600836099_4f09a4e6de_PlaylistManager() {
        // IntentService uses this string to name its worker thread.
        super("Audioplayer_1600836099_4f09a4e6de_PlaylistManager");
    }

    /**
     * Passing 0 as the maximum age turns off the staleness check in loadPlaylist; an intent
     * without this extra gets a one-day limit instead.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600836099_4f09a4e6de_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Reads the status most recently committed by setStatus and returns UNKNOWN when none is
     * stored; a stored string that names no constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus statusRead = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = contextWrapper.getSharedPreferences(getSharedPreferencesName(), MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                statusRead = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return statusRead;
    }

    /**
     * saveStatus and readStatus both use this name, so the writer and the readers open the same
     * preferences file.
     */
    private static String getSharedPreferencesName() {
        return "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager";
    }

    /**
     * Every ACTION_ constant in this class begins with this string, so a receiver can match any of
     * them by prefix.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lgudaraayuofln.Audioplayer_1600836099_4f09a4e6de.PlaylistManager.";
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, is rejected with ERROR_SAVING and an error
     * broadcast before any file is touched.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Held in the shared field, but onDestroy skips cancelling the loader while the status is
        // SAVING, so a save is not cut short by the service stopping.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * The status helpers read the persisted status rather than the field, so any component can
     * ask, even after this instance is gone.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns null when the loader is cancelled or has failed, when the file is stale, or on an
     * I/O error. If the loader was cancelled, the caller's status stays as it was; if it failed,
     * the status becomes ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long max_age) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the load, so the time the load itself takes does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // Example: with a one-day limit of 86,400,000 ms and a timestamp two hours
                    // old, age is 7,200,000, so the playlist is accepted; a timestamp one hour
                    // ahead of the clock gives -3,600,000 and is rejected.
                    long age = now - loader.timestamp;
                    // A positive maximum age rejects playlists that are too old or dated in the future.
                    if (max_age > 0 && (age < 0 || age > max_age)) {
                        setStatus(PlaylistStatus.STALE);
                        return null;
                    }
                    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService gets the playlist before onHandleIntent stores it in
                    // currentPlaylist and sends the loaded broadcast.
                    AudioService.onPlaylistLoaded(playlist);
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
     * Updates the field and the preferences together; commit writes synchronously, so readStatus
     * sees the new value once this returns.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        saveStatus(KEY_STATUS, newStatus);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any intent is handled, so every broadcast helper can use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled unless the status is SAVING; a pending or
        // running expansion is always cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning()))
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the filename is checked, so readers see the service as
                // busy at once.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms (one day);
                // createLoadIntent always supplies 0.
                final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist playlist = loadPlaylist(filename, max_age);
                // A cancel overrides whatever status loadPlaylist set, even FRESH, and the loaded
                // playlist is dropped; a cancelled expander left over from an earlier expand in
                // this instance also counts.
                if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (playlist != null) {
                    if (playlist != null) {
                        final Intent notification = new Intent();
                        notification.setAction(ACTION_PLAYLIST_LOADED);
                        notification.addCategory(Intent.CATEGORY_DEFAULT);
                        // Stored before the broadcast, so receivers that call getCurrentPlaylist
                        // see the new playlist.
                        setCurrentPlaylist(playlist);
                        notification.putExtra(EXTRA_FILENAME, filename);
                        notification.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(notification);
                    }
                } else {
                    final Intent notification = new Intent();
                    notification.setAction(ACTION_PLAYLIST_NOT_LOADED);
                    notification.addCategory(Intent.CATEGORY_DEFAULT);
                    // This is the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                    notification.putExtra(EXTRA_STATUS, status.name());
                    notification.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(notification);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // The static field is read once into a local, so a later setCurrentPlaylist cannot
                // change the source during the expansion.
                final Playlist source = currentPlaylist;
                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                final String playlistId = source.id;
                // Each id must name a string-array resource: a missing extra gives 0, and
                // getStringArray throws Resources.NotFoundException for an id it cannot find,
                // which nothing here catches.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String playlistForSaving = intent.getStringExtra(EXTRA_FILENAME);
                // Example: a null filename with the flag set gives true, because "".equals(null)
                // is false; savePlaylist then rejects the null filename with ERROR_SAVING.
                final boolean saveAfterExpanding = (!"".equals(playlistForSaving) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                Playlist expansion = null;
                // Only a cancel from onStartCommand can set this, between the start of this
                // handler call and this check.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else if (source != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The expander takes the source's id and name, and its description, album,
                        // artist and genre are copied over so that the expansion keeps the
                        // source's metadata.
                        expander = new Playlist.PlaylistExpander(source.id, source.name);
                        if (expander != null) {
                            String[] resolvedFiles = resources.getStringArray(filesResId);
                            String[] resolvedTitles = resources.getStringArray(titlesResId);
                            String[] resolvedDescriptions = resources.getStringArray(descriptionsResId);
                            String[] resolvedTrackTypes = resources.getStringArray(trackTypesResId);
                            expander.description = source.description;
                            expander.album = source.album;
                            expander.artist = source.artist;
                            expander.genre = source.genre;
                            expansion = expander.expand(resolvedFiles, resolvedTitles, resolvedDescriptions, resolvedTrackTypes).build();
                        }
                    }
                }
                // A cancel during expand takes priority over any result the expander built.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    if (expansion != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // The service receives the expansion. currentPlaylist switches to it only
                        // below.
                        AudioService.onPlaylistExpanded(expansion);
                        if (expansion != null) {
                            final Intent notification = new Intent();
                            notification.setAction(ACTION_PLAYLIST_EXPANDED);
                            notification.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast, so receivers that call
                            // getCurrentPlaylist see the expansion.
                            setCurrentPlaylist(expansion);
                            notification.putExtra(EXTRA_PLAYLIST_ID, expansion.id);
                            broadcastManager.sendBroadcast(notification);
                        }
                        // The save runs in the same handler call, after the expanded broadcast, so
                        // the status goes from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expansion, playlistForSaving);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again and checks the playlist and filename itself.
                setStatus(PlaylistStatus.SAVING);
                final Playlist currentPlaylist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent notification = new Intent();
        notification.setAction(ACTION_PLAYLIST_SAVED);
        notification.addCategory(Intent.CATEGORY_DEFAULT);
        notification.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(notification);
    }

    /**
     * The enum's name is stored as a string so that readStatus can rebuild it with valueOf.
     */
    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(getSharedPreferencesName(), MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * The extra is read from the status field, so every caller first calls setStatus with the
     * status it wants reported.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent notification = new Intent();
        notification.setAction(ACTION_ERROR);
        notification.addCategory(Intent.CATEGORY_DEFAULT);
        notification.putExtra(EXTRA_STATUS, status.name());
        // A null filename or playlist id is left out, so receivers find the extra missing rather
        // than null.
        if (filename != null)
            notification.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            notification.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(notification);
    }

    /**
     * Runs on the main thread for every start request, before the intent is queued, so a cancel
     * reaches work already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // stopSelf() without a start id asks the framework to stop the service, which then
                // calls onDestroy.
                stopSelf();
            }
        }
        // The cancel intent is still passed to super, so it is queued and later reaches
        // onHandleIntent, which does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

}
