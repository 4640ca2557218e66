/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Every step records a PlaylistStatus in a volatile
 * field and in private SharedPreferences, so the static readStatus helpers can query progress
 * without a service instance. A loaded or expanded playlist goes into the static currentPlaylist
 * just before its broadcast is sent, and an expand builds on whatever playlist is current.
 * ACTION_CANCEL is acted on at once in onStartCommand, flagging and cancelling the active loader
 * or expander, which the worker thread then checks.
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

public class Audioplayer_1600836159_43a51dbd2d_PlaylistManager extends IntentService
{
    /**
     * PACKAGE_NAME names the SharedPreferences file holding the status; PACKAGE_PREFIX starts
     * every action string below.
     */
    private static final String PACKAGE_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600836159_43a51dbd2d.PlaylistManager";
    private static final String PACKAGE_PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600836159_43a51dbd2d.PlaylistManager.";

    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000;    //24 horas

    private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";

    /**
     * Outgoing actions, sent through LocalBroadcastManager so only receivers in this app's process
     * get them; each intent also carries CATEGORY_DEFAULT.
     */
    public static final String ACTION_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";

    /**
     * EXTRA_STATUS holds a PlaylistStatus name as a string, taken from the status field at the
     * moment the broadcast is built.
     */
    public static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
    public static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_ORDER_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * These fields are written by onStartCommand on the main thread and read by the worker thread,
     * and volatile makes those writes visible across threads. Each holds the most recent loader or
     * expander, which stays referenced after its job ends.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;

    /**
     * Mirrors the last value passed to setStatus; the error and not-loaded broadcasts copy its
     * name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Static, so it outlives any one service instance; EXPAND reads it as the base playlist and
     * SAVE writes it to a file.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Returns UNKNOWN until a status has been stored under the key "STATUS"; after that, it
     * returns the constant whose name writeStatus last committed.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            String key = "STATUS";
            if (prefs.contains(key)) {
                result = PlaylistStatus.valueOf(prefs.getString(key, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * These checks read the persisted status rather than the field, so any context in the app can
     * use them whether or not the service is running.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    public static String getPackagePrefix() {
        return PACKAGE_PREFIX;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audioplayer_1600836159_43a51dbd2d_PlaylistManager() {
        // The name passed to IntentService is used for its worker thread.
        super("Audioplayer_1600836159_43a51dbd2d_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, before any intent reaches onHandleIntent, so every broadcast helper can rely
        // on it.
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is still pending or running is cancelled, except while a save is in
        // progress, so a save is left to finish. An active expander is always cancelled.
        if (status != PlaylistStatus.SAVING && loader != null) {
            if (loader.isPending() || loader.isRunning()) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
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
            final String action = intent.getAction();
            // Status is set to LOADING first, so the persisted status shows a load in progress
            // before any validation.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_MILLISECS);

                // Validar
                if (fileName == null || "".equals(fileName)) {
                    // A null or empty file name fails at once with ERROR_LOADING; a null name is
                    // left out of the error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // Cancellation wins over any result. The flag, the loader, and an expander
                    // still held from an earlier expand are each checked, and any of them gives
                    // CANCELLED_LOADING even if a playlist was built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (loader != null && loader.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else {
                        // A null result means stale, not found, or failed; the not-loaded
                        // broadcast tells these apart through the status loadPlaylist set.
                        if (playlist != null) {
                            broadcastPlaylistLoaded(playlist, fileName);
                        } else {
                            broadcastPlaylistNotLoaded(fileName);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Extraer EXTRA
                Playlist basePlaylist = getCurrentPlaylist();
                // The base id is captured up front so the error broadcasts below can name the
                // playlist that failed to expand.
                String basePlaylistId = null;
                if (basePlaylist != null) {
                    basePlaylistId = basePlaylist.id;
                }

                // Each resource id defaults to 0 when its extra is absent.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackOrderResId = intent.getIntExtra(EXTRA_TRACK_ORDER_RES_ID, 0);
                final String fileName = intent.getStringExtra(EXTRA_FILENAME);
                // An empty file name turns saving off whatever the flag says. A null name passes
                // this check, and savePlaylist then ends with ERROR_SAVING.
                final boolean saveAfterExpanding =
                        !"".equals(fileName) &&
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist playlistExpanded = null;
                    // If a cancel arrived before the expand started, no expander is built and the
                    // method returns here.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            // The expander starts from the base playlist's id and owner and copies
                            // its name, image, description and track count. It then expands with
                            // the four resource arrays, and build() produces the new playlist.
                            expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.ownerId);
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descsResId);
                                String[] trackTypes = res.getStringArray(trackOrderResId);
                                expander.name = basePlaylist.name;
                                expander.imageUrl = basePlaylist.imageUrl;
                                expander.description = basePlaylist.description;
                                expander.trackCount = basePlaylist.trackCount;
                                playlistExpanded =
                                        expander.expand(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during expand() gives CANCELLED_EXPANDING even though build() may
                    // have returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    } else if (playlistExpanded != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // The service is told about the expanded playlist before the broadcast
                        // makes it currentPlaylist.
                        AudioService.onPlaylistExpanded(playlistExpanded);
                        if (playlistExpanded != null) {
                            broadcastPlaylistExpanded(playlistExpanded);
                        }

                        // savePlaylist sets SAVING, then SAVED or ERROR_SAVING, so after a save
                        // the persisted status no longer reads EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlistExpanded, fileName);
                        }

                    } else {
                        // Reached when getResources returned null or no playlist was built.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, basePlaylistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; a null playlist or a missing name ends as
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // NO HAGO NADA
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A max age of 0 sends loadPlaylist down its first branch, so the saved playlist is accepted
     * however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600836159_43a51dbd2d_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // El argumento 'maxAgeMilliSecs' indica la antigüedad máxima en milisegundos
    // a partir de la cual, una playlist guardada en un archivo, se considerará obsoleta.
    // Un valor de 0 o menor causa que la playlist guardada se cargue indefinidamente.
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        // Returns a playlist only when it is marked FRESH; STALE, NOT_FOUND, ERROR_LOADING and a
        // cancelled load all return null.
        Playlist result = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so elapsedTime is that time minus the loader's
                // stored timestamp. For example, a file saved 10 hours earlier gives 36,000,000
                // ms, which is within the 86,400,000 default, so the playlist is FRESH.
                final long timestamp = System.currentTimeMillis();    //Obtiene el timestamp actual
                loader.load(this, fileName);
                // If the loader was cancelled or failed, nothing is built. A failure sets
                // ERROR_LOADING; after a cancel the status set by the caller stays as it was.
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long elapsedTime = timestamp - loader.timestamp;
                    if (maxAgeMilliSecs <= 0) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else if (elapsedTime >= 0 && elapsedTime <= maxAgeMilliSecs) {
                        result = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(result);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (loader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Requires a non-null playlist and a non-empty file name. Any failure, including an
     * IOException while writing, ends with ERROR_SAVING and an error broadcast carrying the file
     * name.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        boolean errorSaving = false;
        boolean goodToGo = false;
        if (playlist != null) {
            if (fileName != null) {
                if (!"".equals(fileName)) {
                    goodToGo = true;
                }
            }
        }
        if (goodToGo) {
            setStatus(PlaylistStatus.SAVING);

            // This replaces the loader field with one wrapping the playlist to save. onDestroy
            // leaves it alone because the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }

            try {
                loader.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(fileName);
            } catch (IOException ioe) {
                errorSaving = true;
                ioe.printStackTrace();
            }
        } else {
            errorSaving = true;
        }

        if (errorSaving) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }

    }

    /**
     * Callers must call this before broadcastError or broadcastPlaylistNotLoaded, since those read
     * the field for EXTRA_STATUS.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        writeStatus("STATUS", status);
    }

    private void writeStatus(String key, PlaylistStatus value)
    {
        SharedPreferences prefs = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor e = prefs.edit();
            if (e != null)
            {
                e.putString(key, value.name());
                // commit writes synchronously on the worker thread, so once setStatus returns,
                // readStatus elsewhere sees the new value.
                e.commit();
            }
        }
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The static playlist is replaced before sending, so receivers calling getCurrentPlaylist
        // see the one this broadcast announces.
        setCurrentPlaylist(playlist);
        intent.putExtra(EXTRA_FILENAME, fileName);
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING, or LOADING if the
        // loader was cancelled without a failure.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist newPlaylist) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The expanded playlist replaces the base playlist as current, so a later ACTION_SAVE or
        // expand works from it.
        setCurrentPlaylist(newPlaylist);
        intent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Both extras are added only when non-null, so receivers must treat EXTRA_FILENAME and
     * EXTRA_PLAYLIST_ID as optional.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
            intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }
}
