/*
 * Runs playlist load, save and expand requests one at a time on the IntentService worker thread,
 * while a cancel request is acted on at once in onStartCommand on the main thread by flipping
 * volatile flags and the running loader or expander. Each step goes through setStatus, which keeps
 * the status in a field and in shared preferences, so the static helpers getStatus, isLoading,
 * isSaving and isExpanding can read it from any component. A loaded or expanded playlist becomes
 * the static currentPlaylist, which a later SAVE request writes out. Outcomes go out as local
 * broadcasts (PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR),
 * and ERROR and PLAYLIST_NOT_LOADED carry the status name as an extra.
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

/**
 * An {@link IntentService} that loads, expands and saves the current playlist
 * on its worker thread and reports the results through local broadcasts.
 */
public class Audioplayer_1600833572_e19f2e8a37_PlaylistManager extends
        IntentService {

    /**
     * Set in onCreate; every broadcast helper uses it, so none of them can run before onCreate.
     */
    private LocalBroadcastManager broadcastManager;

    // some stuff to keep reference with current playlist
    private static Playlist currentPlaylist;
    /**
     * Volatile because onStartCommand and onDestroy touch the loader on the main thread while
     * onHandleIntent uses it on the worker thread; it holds the last loader created for either a
     * load or a save.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    /**
     * Holds the expander of the latest EXPAND request so a cancel can reach it from the main
     * thread.
     */
    private volatile Playlist.PlaylistExpander playlistExpander;
    /**
     * Mirrors the STATUS preference; broadcastError and the PLAYLIST_NOT_LOADED broadcast read
     * this field, so they report the last value given to setStatus.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent in onStartCommand; LOAD checks it after loading and EXPAND
     * checks it before expanding.
     */
    private volatile boolean cancelled;

    public Audioplayer_1600833572_e19f2e8a37_PlaylistManager() {
        super("Audioplayer_1600833572_e19f2e8a37_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        // The action string must match the LOAD branch of onHandleIntent exactly.
        Intent i = new Intent(
                "com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.action.LOAD",
                null, context, Audioplayer_1600833572_e19f2e8a37_PlaylistManager.class);
        i.putExtra(
                "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME",
                filename);
        // A max age of 0 turns off the age test in loadPlaylist, so any stored playlist counts as
        // fresh; the one-day default in onHandleIntent applies only when this extra is absent.
        i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
        return i;
    }

    /**
     * Loads the playlist stored in the given file. Returns null when it could
     * not be loaded or is older than the given maximum age.
     */
    private Playlist loadPlaylist(String filename, long maxDateMillisecs) {
        Playlist playlist = null;
        // Kept in the field rather than a local so onStartCommand and onDestroy can mark it
        // CANCELLED while load runs.
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before the load, so the time spent reading the file does not count toward
                // the playlist's age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                // A cancelled load returns null without setting a status here, so the status set
                // by the caller is kept; a failed one sets ERROR_LOADING.
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    // Example with maxDateMillisecs of 86,400,000 (one day): a timestamp two days
                    // old gives age 172,800,000, which is greater, so the status becomes STALE and
                    // null is returned; a timestamp in the future gives a negative age and is also
                    // STALE.
                    long age = now - playlistLoader.timestamp;
                    if (maxDateMillisecs > 0
                            && (age < 0 || age > maxDateMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the playlist here, before the PLAYLIST_LOADED
                        // broadcast; currentPlaylist is set only later, in
                        // broadcastPlaylistLoaded.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                } else if (playlistLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException one, since FileNotFoundException is
                // a subclass of it; a missing file gives NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Saves the playlist to the given file and broadcasts the result.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        boolean ok = true;
        // A null playlist, such as a SAVE sent before anything was loaded, or a null or empty
        // filename skips the save and ends in ERROR_SAVING with an ERROR broadcast.
        if (playlist == null || filename == null || "".equals(filename)) {
            ok = false;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the shared field; because onDestroy leaves the loader alone while status
            // is SAVING, a save under way is not cancelled when the service is destroyed.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            } else {
                try {
                    playlistLoader.save(this, filename);
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    ok = false;
                }
            }
        }
        if (ok) {
            // SAVED is stored before the broadcast, so a receiver that calls getStatus sees the
            // final state.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // broadcast error
            broadcastError(filename, null);
        }
    }

    /**
     * Reads the same preferences file and STATUS key that putStatusPreference writes, so the
     * result survives the service instance; a missing key gives UNKNOWN.
     */
    static PlaylistStatus getStatus(ContextWrapper serviceContext) {
        PlaylistStatus status;
        SharedPreferences prefs = serviceContext.getSharedPreferences(
                "com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager",
                Context.MODE_PRIVATE);
        String sstatus = prefs == null || !prefs.contains("STATUS") ? null : prefs.getString(
                "STATUS", PlaylistStatus.UNKNOWN.name());
        if (sstatus == null) {
            status = PlaylistStatus.UNKNOWN;
        } else {
            // valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
            // name.
            status = PlaylistStatus.valueOf(sstatus);
        }
        return status;
    }

    /**
     * Every action and broadcast string in this class begins with this prefix, for example the
     * prefix followed by action.LOAD or broadcast.ERROR.
     */
    public static String getActionPrefix() {
        return "com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.";
    }

    /**
     * Static, so the playlist outlives any one service instance; it is also replaced by
     * broadcastPlaylistLoaded and by a successful EXPAND.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here and also as saving in isSaving.
     */
    static boolean isLoading(ContextWrapper serviceContext) {
        PlaylistStatus status = getStatus(serviceContext);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper serviceContext) {
        PlaylistStatus status = getStatus(serviceContext);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // The loader is left running while saving so a write in progress finishes; a load is
        // marked CANCELLED, which loadPlaylist sees through isCancelled.
        if (status != PlaylistStatus.SAVING && playlistLoader != null) {
            if (playlistLoader.isRunning() || playlistLoader.isPending()) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The expander is cancelled whatever the status, and onHandleIntent then reports
        // CANCELLED_EXPANDING.
        if (playlistExpander != null) {
            if (playlistExpander.isRunning() || playlistExpander.isPending()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    private void setStatus(PlaylistStatus status) {
        // The field is set first so broadcasts on this thread see the new value, then the status
        // is stored for getStatus callers in other components.
        this.status = status;
        putStatusPreference("STATUS", status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent updateIntent = new Intent();
        updateIntent
                .setAction("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.broadcast.PLAYLIST_SAVED");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateIntent.putExtra(
                "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME",
                filename);
        broadcastManager.sendBroadcast(updateIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time in arrival order, so a SAVE
        // queued after a LOAD writes the playlist that load produced.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.action.LOAD"
                    .equals(action)) {
                // Stored before reading the extras so isLoading is true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent
                        .getStringExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME");
                final long maxAgeMillis = intent
                        .getLongExtra(
                                "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                DateUtils.DAY_IN_MILLIS);
                // An empty or absent filename fails at once; broadcastError leaves out the
                // FILENAME extra when it is null.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename,
                            maxAgeMillis);
                    // Covers a CANCEL received at any point before this check, whether seen
                    // through the flag, the loader state set by onStartCommand or onDestroy, or a
                    // cancelled expander left from an earlier EXPAND.
                    if (cancelled
                            || (playlistLoader != null && playlistLoader
                                    .isCancelled())
                            || (playlistExpander != null && playlistExpander
                                    .isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // The STATUS extra carries whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        if (playlist == null) {
                            Intent updateIntent = new Intent();
                            updateIntent
                                    .setAction("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            updateIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            updateIntent
                                    .putExtra(
                                            "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS",
                                            status.name());
                            updateIntent
                                    .putExtra(
                                            "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME",
                                            filename);
                            broadcastManager.sendBroadcast(updateIntent);
                        } else {
                            // Also makes the loaded playlist the static currentPlaylist before
                            // broadcasting.
                            broadcastPlaylistLoaded(filename, playlist);
                        }
                    }
                }
            } else if ("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.action.SAVE"
                    .equals(action)) {
                // SAVE writes the static currentPlaylist; with none set, savePlaylist ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent
                        .getStringExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                // cancellation is handled in onStartCommand
            } else if ("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.action.EXPAND"
                    .equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy, so the playlist being expanded stays fixed even if the static
                // field is replaced meanwhile.
                final Playlist currentPlaylist = Audioplayer_1600833572_e19f2e8a37_PlaylistManager.currentPlaylist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                Playlist expandedPlaylist = null;

                final String currentPlaylistId = currentPlaylist.id;
                // Each of these four extras must name a string-array resource; an absent extra
                // gives 0.
                int filesAr = intent
                                          .getIntExtra(
                                                       "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID",
                                                       0);
                int titlesAr = intent
                                          .getIntExtra(
                                                       "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID",
                                                       0);
                int descsAr = intent
                                          .getIntExtra(
                                                       "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                                                       0);
                int typesAr = intent
                                          .getIntExtra(
                                                       "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                                                       0);
                final String savePlaylistFilename = intent
                        .getStringExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME");
                // True only when SAVE_AFTER_EXPANDING is true and the filename is not the empty
                // string; a null filename passes this test and later ends in ERROR_SAVING inside
                // savePlaylist.
                boolean savePlaylist = !"".equals(savePlaylistFilename)
                        && intent
                                .getBooleanExtra(
                                                 "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                                 false);

                // The flag is checked once, before expanding; a cancel arriving during expansion
                // is caught through playlistExpander.isCancelled below.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                } else {
                    // A do-while(false) block, so each break jumps to the result checks with
                    // expandedPlaylist still null, which reports ERROR_EXPANDING.
                    do {
                        if (currentPlaylist == null) {
                            break;
                        }
                        Resources res = getResources();
                        if (res == null) {
                            break;
                        }

                        // Stored in the volatile field so onStartCommand and onDestroy can cancel
                        // this expansion from the main thread.
                        playlistExpander = new Playlist.PlaylistExpander(
                                                                         currentPlaylist.id,
                                                                         currentPlaylist.name);
                        if (playlistExpander == null) {
                            break;
                        }

                        String[] deletedFilenames = res
                                                                      .getStringArray(filesAr);
                        String[] deletedTitles = res
                                                                .getStringArray(titlesAr);
                        String[] deletedDescriptions = res
                                                                         .getStringArray(descsAr);
                        String[] deletedTypes = res
                                                               .getStringArray(typesAr);

                        // The expander is given the same array references as the current playlist,
                        // not copies.
                        playlistExpander.files = currentPlaylist.files;
                        playlistExpander.descriptions = currentPlaylist.descriptions;
                        playlistExpander.titles = currentPlaylist.titles;
                        playlistExpander.trackTypes = currentPlaylist.trackTypes;

                        // perform the expansion
                        expandedPlaylist = playlistExpander.expand(
                                                              deletedFilenames,
                                                              deletedTitles,
                                                              deletedDescriptions,
                                                              deletedTypes)
                                                 .build();

                    } while (false);
                }

                // Cancellation takes precedence, so an expansion cancelled mid-way reports
                // CANCELLED_EXPANDING even if it produced a result.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylistId);
                } else {
                    if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Receives the expanded playlist. The static field switches to it just
                        // below.
                        AudioService.onPlaylistExpanded(expandedPlaylist);
                        if (expandedPlaylist != null) {
                            Intent updateIntent = new Intent();
                            updateIntent
                                    .setAction("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            updateIntent
                                    .addCategory(Intent.CATEGORY_DEFAULT);
                            // The static field is switched before the broadcast goes out, so
                            // receivers that call getCurrentPlaylist get the expanded playlist.
                            Audioplayer_1600833572_e19f2e8a37_PlaylistManager.currentPlaylist = expandedPlaylist;
                            updateIntent
                                    .putExtra(
                                              "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID",
                                              expandedPlaylist.id);
                            broadcastManager.sendBroadcast(updateIntent);
                        }
                        // Saving comes after the broadcast, so the status moves from EXPANDED to
                        // SAVING and then SAVED or ERROR_SAVING.
                        if (savePlaylist) {
                            savePlaylist(expandedPlaylist,
                                         savePlaylistFilename);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread before the intent is queued, so a CANCEL takes effect while the
        // worker is still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.action.CANCEL"
                    .equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        // Every intent, CANCEL included, is still handed to IntentService for queueing;
        // onHandleIntent does nothing for CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    private void putStatusPreference(String keyName, PlaylistStatus status) {
        SharedPreferences prefs = this.getSharedPreferences(
                "com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(keyName, status.name());
                // commit writes synchronously, so the new status is on disk before setStatus
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * The second argument goes out as the PLAYLIST_ID extra; each null argument is left out of the
     * intent.
     */
    private void broadcastError(String filename, String etag) {
        Intent updateIntent = new Intent();
        updateIntent
                .setAction("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.broadcast.ERROR");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        updateIntent.putExtra(
                              "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS",
                              status.name());
        if (filename != null) {
            updateIntent.putExtra(
                                  "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME",
                                  filename);
        }
        if (etag != null) {
            updateIntent.putExtra(
                                  "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID",
                                  etag);
        }
        broadcastManager.sendBroadcast(updateIntent);
    }

    private void broadcastPlaylistLoaded(final String filename,
            Playlist playlist) {
        Intent updateIntent = new Intent();
        updateIntent
                .setAction("com.brirenex.lgudaraayuofln.Audioplayer_1600833572_e19f2e8a37.PlaylistManager.broadcast.PLAYLIST_LOADED");
        updateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before the broadcast so receivers see the new playlist; playlist must not be null,
        // since its id is read below.
        currentPlaylist = playlist;
        updateIntent
                .putExtra(
                        "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME",
                        filename);
        updateIntent.putExtra(
                "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID",
                playlist.id);
        broadcastManager.sendBroadcast(updateIntent);

    }

}
