/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread, and
 * reports each outcome to the rest of the app through local broadcasts. A load reads a named file
 * through Playlist.PlaylistLoader, rejects it when older than a maximum age, and makes it the
 * static current playlist. An expand rebuilds the current playlist from four string-array
 * resources through Playlist.PlaylistExpander and can save the result, while a save writes the
 * current playlist to a file. The status field is assigned only through setStatus, which also
 * stores it in shared preferences so the static isLoading, isSaving and isExpanding checks can
 * read it without a service instance. A cancel request is handled in onStartCommand on the main
 * thread, which flags the running loader or expander while the worker is still busy.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1600833062_8da95b31e6_PlaylistManager extends IntentService {

    /**
     * Prefix for every action and broadcast name below; extras use the separate EXTRA_BASE prefix
     * instead.
     */
    public static final String BASE_ACTION = "com.brirenex.lgudaraayuofln.Audioplayer_1600833062_8da95b31e6.PlaylistManager.";

    public static final String BROADCAST_PREFIX = BASE_ACTION + "broadcast.";

    /**
     * Written by the worker thread in setStatus and read on the main thread in onDestroy, hence
     * volatile. broadcastError copies its name into each error broadcast, so it must be set before
     * that call.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Replaced by each load or save, and set to CANCELLED from the main thread by a cancel request
     * while the worker may still be inside load.
     */
    private volatile Playlist.PlaylistLoader store;

    /**
     * Created for each expand and cancelled from onStartCommand or onDestroy while it is pending
     * or running.
     */
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Obtained in onCreate, which IntentService runs before any intent is handled, so every
     * broadcast below stays within this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * Set by a cancel request on the main thread; the expand branch checks it before building and
     * the load branch after reading.
     */
    private volatile boolean cancelled;

    /**
     * Static so the playlist outlives a service instance, which IntentService stops once its queue
     * is empty. It is read and replaced by the static accessors and by the load and expand
     * branches.
     */
    private static Playlist currentPlaylist;

    private static final String EXTRA_BASE = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.";

    public final static String EXTRA_FILENAME = EXTRA_BASE + "FILENAME";

    public final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_BASE + "MAX_AGE_MILLISECS";

    public final static String EXTRA_FILES_RES_ID = EXTRA_BASE + "FILES_RES_ID";

    public final static String EXTRA_TITLES_RES_ID = EXTRA_BASE + "TITLES_RES_ID";

    public final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_BASE + "DESCRIPTIONS_RES_ID";

    public final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_BASE + "TRACK_TYPES_RES_ID";

    public final static String EXTRA_STATUS = EXTRA_BASE + "STATUS";

    public final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_BASE + "SAVE_AFTER_EXPANDING";

    public final static String EXTRA_PLAYLIST_ID = EXTRA_BASE + "PLAYLIST_ID";

    public final static String ACTION_LOAD = BASE_ACTION + "action.LOAD";

    public final static String ACTION_EXPAND = BASE_ACTION + "action.EXPAND";

    public final static String ACTION_SAVE = BASE_ACTION + "action.SAVE";
    public final static String ACTION_CANCEL = BASE_ACTION + "action.CANCEL";

    public final static String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";

    public final static String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";

    public final static String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";

    public final static String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";

    public final static String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

    static Intent createLoadIntent(Context context, String filename) {

        Intent intent = new Intent(ACTION_LOAD, null, context,
                Audioplayer_1600833062_8da95b31e6_PlaylistManager.class);

        intent.putExtra(EXTRA_FILENAME, filename);

        // A maximum age of 0 turns off the staleness test in loadPlaylist, so a load started this
        // way accepts a file of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    /**
     * Returns null when the playlist is stale, missing, unreadable, or the read was cancelled or
     * failed. The status records the reason, except that a cancelled header read leaves it
     * unchanged.
     */
    private Playlist loadPlaylist(String filename, long max_age_millisecs) {

        Playlist item = null;
        store = new Playlist.PlaylistLoader();

        if (store != null) {
            try {

                // Taken before the read, so the time spent loading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();

                store.load(this, filename);

                if (!store.isCancelled()) {
                    if (!store.hasFailed()) {

                        // Example: with a maximum age of 86,400,000 ms and a timestamp 90,000,000
                        // ms before now, the age exceeds the limit and the playlist is STALE. A
                        // timestamp later than now gives a negative age, which is also STALE.
                        long age = now - store.timestamp;

                        if ((max_age_millisecs > 0) &&
                                ((age < 0) || (age > max_age_millisecs))) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            item = store.getPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                            // The audio service learns of the new playlist here, before the loaded
                            // broadcast goes out in onHandleIntent.
                            AudioService.onPlaylistLoaded(item);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND; any other IOException becomes
                // ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return item;
    }

    static PlaylistStatus getStatus(ContextWrapper wrapper) {

        // Returns UNKNOWN when no status has been stored yet.
        PlaylistStatus status_ = PlaylistStatus.UNKNOWN;

        // Reads the same preferences file that saveStatus writes, so any component can query the
        // last status without binding to the service.
        SharedPreferences prefs = wrapper.getSharedPreferences(
                "com.brirenex.lgudaraayuofln.Audioplayer_1600833062_8da95b31e6.PlaylistManager", Context.MODE_PRIVATE);

        if ((prefs != null) && prefs.contains("STATUS")) {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException if the stored text is not the name of a
            // constant.
            status_ = PlaylistStatus.valueOf(statusString);
        }

        return status_;
    }

    public static String getActionPrefix() {
        return BASE_ACTION;
    }

    static void setCurrentPlaylist(Playlist item) {
        currentPlaylist = item;
    }

    private void savePlaylist(Playlist item, String filename) {

        boolean errorSaving = false;

        // A null playlist, or a null or empty filename, skips the write and falls through to the
        // error path below.
        if ((item != null) && (filename != null) && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            store = new Playlist.PlaylistLoader(item);

            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // The saved broadcast is sent only after the file is written and SAVED is
                    // stored.
                    broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    errorSaving = true;
                }
            }
        } else {
            errorSaving = true;
        }

        // The error broadcast carries the ERROR_SAVING status; a null filename is simply left out
        // of the intent.
        if (errorSaving) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void setStatus(PlaylistStatus status_) {

        status = status_;
        // Each status is persisted at once so the static status queries see it.
        saveStatus("STATUS", status);
    }

    private void broadcastSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status_) {

        SharedPreferences prefs = this.getSharedPreferences(
                "com.brirenex.lgudaraayuofln.Audioplayer_1600833062_8da95b31e6.PlaylistManager", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString(key, status_.name());
                // commit writes synchronously, so the stored status is in place before the
                // broadcast that usually follows setStatus is sent.
                editor.commit();
            }
        }
    }

    /**
     * Error broadcasts carry the current status name plus whichever of filename and playlist id
     * are non-null.
     */
    private void broadcastError(String filename, String playlist_id) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlist_id != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
        }

        broadcaster.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper wrapper) {

        PlaylistStatus status_ = getStatus(wrapper);

        return status_ == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(ContextWrapper wrapper) {

        PlaylistStatus status_ = getStatus(wrapper);

        // EXPANDING counts as loading as well.
        return (status_ == PlaylistStatus.LOADING) || (status_ == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper wrapper) {

        PlaylistStatus status_ = getStatus(wrapper);

        // EXPANDING also counts here; an expand can end in a save.
        return (status_ == PlaylistStatus.SAVING) ||
                (status_ == PlaylistStatus.EXPANDING);
    }

    public Audioplayer_1600833062_8da95b31e6_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1600833062_8da95b31e6_PlaylistManager");
    }

    @Override
    public void onCreate() {

        super.onCreate();

        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {

        // A loader is left alone while a save is in progress; otherwise a pending or running
        // loader is marked cancelled. A pending or running expander is cancelled in either case.
        if (status != PlaylistStatus.SAVING) {
            if (store != null) {
                if (store.isPending() || store.isRunning()) {
                    store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                // LOADING is stored before the filename is checked, so an invalid request moves
                // from LOADING straight to ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age defaults to one day: 24 * 60 * 60 * 1000 =
                // 86,400,000 ms.
                long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000L);

                if ((filename != null) && !"".equals(filename)) {

                    Playlist item = loadPlaylist(filename, max_age_millisecs);

                    // A cancel that arrived during the read ends here even if loadPlaylist
                    // returned a playlist: the result is dropped and an error broadcast with
                    // CANCELLED_LOADING is sent.
                    if (cancelled || ((store != null) && store.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (item != null) {

                            if (item != null) {

                                Intent intent_ = new Intent();
                                intent_.setAction(BROADCAST_PLAYLIST_LOADED);
                                intent_.addCategory(Intent.CATEGORY_DEFAULT);

                                // The loaded playlist replaces the current one before receivers
                                // hear about it, so getCurrentPlaylist already returns it when
                                // they react.
                                currentPlaylist = item;

                                intent_.putExtra(EXTRA_FILENAME, filename);
                                intent_.putExtra(EXTRA_PLAYLIST_ID, item.id);

                                broadcaster.sendBroadcast(intent_);
                            }
                        } else {

                            Intent intent_ = new Intent();
                            intent_.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            intent_.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status is STALE, NOT_FOUND or ERROR_LOADING.
                            intent_.putExtra(EXTRA_STATUS, status.name());

                            intent_.putExtra(EXTRA_FILENAME, filename);

                            broadcaster.sendBroadcast(intent_);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist original = currentPlaylist;
                String playlist_id = null;

                if (original != null) {

                    playlist_id = original.id;

                    // Absent resource ids default to 0. All four arrays are looked up below, and
                    // an id that names no array makes getStringArray throw
                    // Resources.NotFoundException.
                    int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descs_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so with the save extra set,
                    // savePlaylist later rejects it with ERROR_SAVING; an empty filename turns
                    // saving off.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist item = null;

                    // A cancel that arrived before the expand started ends here with
                    // CANCELLED_EXPANDING and the original playlist's id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, original.id);
                        return;
                    } else {
                        if (original != null) {
                            Resources resources = getResources();

                            if (resources != null) {
                                // The expander starts from the current playlist's id and name, and
                                // the four metadata fields below are copied across so the rebuilt
                                // playlist keeps them.
                                expander = new Playlist.PlaylistExpander(original.id, original.name);
                                if (expander != null) {

                                    String[] files = resources.getStringArray(files_res_id);
                                    String[] titles = resources.getStringArray(titles_res_id);

                                    String[] descriptions = resources.getStringArray(descs_res_id);

                                    String[] types = resources.getStringArray(types_res_id);

                                    expander.description = original.description;
                                    expander.category = original.category;
                                    expander.author = original.author;
                                    expander.imageUrl = original.imageUrl;

                                    item = expander.expand(
                                            files, titles, descriptions, types
                                    ).build();
                                }
                            }
                        }
                    }

                    // Cancellation is checked before success, so a playlist finished while a
                    // cancel was arriving is discarded.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist_id);
                    } else if (item != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // The audio service is notified first, then the current playlist is
                        // replaced and the expanded broadcast sent, and only after that does the
                        // optional save run on the new playlist.
                        AudioService.onPlaylistExpanded(item);

                        if (item != null) {

                            Intent intent_ = new Intent();
                            intent_.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            intent_.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = item;
                            intent_.putExtra(EXTRA_PLAYLIST_ID, item.id);

                            broadcaster.sendBroadcast(intent_);
                        }

                        if (save) {
                            savePlaylist(item, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlist_id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is current; if none has been loaded or expanded,
                // savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            String action = intent.getAction();

            // onStartCommand runs on the main thread while onHandleIntent may be busy on the
            // worker, so a cancel takes effect at once instead of waiting in the queue behind the
            // work it is meant to stop.
            if (ACTION_CANCEL.equals(action)) {

                cancelled = true;

                if (store != null) {
                    store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // The cancel intent is still passed to the superclass below, and its branch in
                // onHandleIntent does nothing.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
