/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * records each step's status in a field and in private SharedPreferences, and reports the outcome
 * through LocalBroadcastManager. LOAD reads a file into the static current playlist. EXPAND
 * rebuilds that current playlist from four string-array resources and can then save it. SAVE
 * writes the current playlist to a named file, so EXPAND and SAVE rely on an earlier LOAD or
 * setCurrentPlaylist. Static helpers read the persisted status, so callers can check progress from
 * any ContextWrapper, and a CANCEL intent is handled in onStartCommand ahead of queued work.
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
 * Loads, expands and saves playlists in the background and reports the outcome through local broadcasts.
 */
public class Audioplayer_1600838452_e60d89fab6_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.action.LOAD";
	/**
	 * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which fits in int arithmetic
	 * before widening to long. It applies only when a LOAD intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60 * 24;
    private static final String ACTION_EXPAND = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.action.CANCEL";
    /**
     * Every action and broadcast string in this class begins with this prefix, while the extra
     * keys below use a shorter prefix without the class token.
     */
    private static final String ACTION_PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.";
	/**
	 * Preference key under which setStatus stores the status name and getStatus reads it back.
	 */
	private static final String STATUS = "STATUS";

    private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	private static final String LOAD_EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
	private static final String LOAD_EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXPAND_EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXPAND_EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXPAND_EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXPAND_EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXPAND_EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Holds the same string as LOAD_EXTRA_FILENAME, so a filename put under either constant is
     * read by the other.
     */
    private static final String COM_BRIRENEX_AUDIOPLAYER_PLAYLISTMANAGER_EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Name of the private SharedPreferences file that holds the persisted status.
	 */
	private static final String PLAYLIST_MANAGER = "com.brirenex.lgudaraayuofln.Audioplayer_1600838452_e60d89fab6.PlaylistManager";

    /**
     * Static, so it is shared by every service instance and the static accessors; LOAD and EXPAND
     * replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Set on the main thread by onStartCommand and read on the worker thread, hence volatile.
     * Nothing in this class sets it back to false, so after a CANCEL every later LOAD or EXPAND
     * handled by the same instance takes its cancelled branch.
     */
    private volatile boolean cancelled = false;
    private LocalBroadcastManager broadcastManager;
    /**
     * Last status passed to setStatus; broadcastError and the NOT_LOADED broadcast send its name
     * so receivers learn which step ended the request.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced for each load or save and read from other threads by onStartCommand and onDestroy,
     * which mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader fileLoader;
	private volatile Playlist.PlaylistExpander expander;

    public Audioplayer_1600838452_e60d89fab6_PlaylistManager() {
        super("Audioplayer_1600838452_e60d89fab6_PlaylistManager");
    }

    /**
     * Builds the intent that makes this service perform action LOAD.
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The max age is put as 0, and loadPlaylist checks age only when it is positive, so loads
        // started through this intent accept a file of any age.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600838452_e60d89fab6_PlaylistManager.class);
        intent.putExtra(LOAD_EXTRA_FILENAME, filename);
        intent.putExtra(LOAD_EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist and sets FRESH after notifying AudioService, or returns null
     * after setting STALE, NOT_FOUND or ERROR_LOADING. A loader that reports itself cancelled
     * without failing returns null and leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        fileLoader = new Playlist.PlaylistLoader();

        if (fileLoader != null) {

            try {
                // The clock is read before load runs, so time spent loading does not count toward
                // the playlist's age.
                long currentTimeMillisecs = System.currentTimeMillis();
                fileLoader.load(this, filename);
                if (!fileLoader.isCancelled() && !fileLoader.hasFailed() ) {
                    long ageMillisecs = currentTimeMillisecs - fileLoader.timestamp;

                    if (maxAgeMillisecs > 0) {
                        // Example: with a limit of 86,400,000 and a timestamp 90,000,000 ms before
                        // now, the age exceeds the limit and STALE is set. A timestamp later than
                        // now gives a negative age and is also treated as stale.
                        if (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs) {
                            setStatus(PlaylistStatus.STALE);
                            return result;
                        }
                    }

                    result = fileLoader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(result);
                } else if (fileLoader.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Reads the status stored by saveStatus and gives UNKNOWN when none is stored yet;
     * Enum.valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
     * name.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);

        if (prefs != null) {

            if (prefs.contains(STATUS)) {
                result = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    /**
     * Returns the intent action prefix used by this class.
     *
     * @return The action prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Replaces the shared playlist that later EXPAND and SAVE requests work on.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audioplayer_1600838452_e60d89fab6_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Writes p to filename through a loader built around it. A null playlist, a null or empty
     * filename, or an IOException ends in ERROR_SAVING and an error broadcast that carries the
     * filename, and success sets SAVED and broadcasts PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist p, String filename) {
        boolean ok = false;

        if (p != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Assigning the field lets onStartCommand reach this loader, but onDestroy leaves it
            // alone while the status is SAVING.
            fileLoader = new Playlist.PlaylistLoader(p);

            if (fileLoader != null) {
                try {
                    fileLoader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                    ok = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }

        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the persisted copy in step: the field feeds this instance's broadcasts
     * and the preference feeds the static helpers.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS, status);
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(COM_BRIRENEX_AUDIOPLAYER_PLAYLISTMANAGER_EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            //noinspection ConstantConditions
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so the status is stored before any broadcast that
                // the caller sends next.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers tell failures apart by this status name, so each caller here runs setStatus
        // before calling this method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(COM_BRIRENEX_AUDIOPLAYER_PLAYLISTMANAGER_EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * These helpers read the persisted status, so they report the last step recorded by any
     * instance, even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, so every broadcast sent later from the worker
        // thread has a manager to go through.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While saving, the loader is not marked cancelled; in any other status a pending or
        // running loader is. A pending or running expander is cancelled in every status.
        if (status != PlaylistStatus.SAVING) {

            if (fileLoader != null && (fileLoader.isPending() || fileLoader.isRunning())) {
                fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        if (expander!= null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time in arrival order, so a
        // SAVE or EXPAND queued after a LOAD sees the playlist that load stored.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so an empty request also
                // passes through LOADING before ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(LOAD_EXTRA_FILENAME);
                // Intents from createLoadIntent always carry 0 here; the one-day default is used
                // only when the extra is absent.
                final long
                        maxAgeMillisecs =
                        intent.getLongExtra(LOAD_EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // The instance cancel flag, a cancelled loader, or a cancelled expander left
                    // over from an earlier EXPAND each turn the outcome into CANCELLED_LOADING,
                    // even when a playlist came back.
                    if (!cancelled && (fileLoader == null || !fileLoader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {

                        if (playlist != null) {
                            // Create intent
                            if (playlist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is replaced before the broadcast is sent, so
                                // a receiver that calls getCurrentPlaylist gets the one just
                                // loaded.
                                setCurrentPlaylist(playlist);
                                i.putExtra(COM_BRIRENEX_AUDIOPLAYER_PLAYLISTMANAGER_EXTRA_FILENAME, filename);
                                i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                                broadcastManager.sendBroadcast(i);
                            }
                        } else {
                            // The status sent here is STALE, NOT_FOUND or ERROR_LOADING.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(COM_BRIRENEX_AUDIOPLAYER_PLAYLISTMANAGER_EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(i);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
				// When no current playlist is set, the request ends in ERROR_EXPANDING with an
				// error broadcast that carries neither a filename nor an id.
				setStatus(PlaylistStatus.EXPANDING);
                Playlist p = getCurrentPlaylist();
                Playlist result = null;

				if (p != null) {
                    String id = p.id;

                    // All four array IDs must be supplied: an absent extra reads as 0, which names
                    // no resource. The arrays go to the expander in the order files, titles,
                    // descriptions, track types.
                    final int filesResId = intent.getIntExtra(EXPAND_EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXPAND_EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXPAND_EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXPAND_EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(COM_BRIRENEX_AUDIOPLAYER_PLAYLISTMANAGER_EXTRA_FILENAME);
                    // A null filename is not equal to "", so with the flag set this is true and
                    // savePlaylist then rejects the null name with ERROR_SAVING; an empty filename
                    // turns saving off.
                    final boolean
                            saveAfterExpanding =
                            !"".equals(filename) && intent.getBooleanExtra(EXPAND_EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel seen before work starts ends the request at once; a cancel that
					// arrives during expand is caught by the check after it.
					if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.id);
                        return;
                    } else {

                        if (p != null) {
                            Resources resources = getResources();

                            if (resources != null) {
                                expander = new Playlist.PlaylistExpander(p.id, p.name);

                                if (expander != null) {
                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] descriptions = resources.getStringArray(descriptionsResId);
                                    String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // Playback state comes from the playlist being expanded, not
                                    // from the resources.
                                    expander.shuffleMode = p.shuffleMode;
                                    expander.currentIndex = p.currentIndex;
                                    expander.repeatMode = p.repeatMode;
                                    expander.position = p.position;
                                    result = expander.expand(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }

                    // Cancellation is checked before the result, so it wins even when build
                    // returned a playlist; the id captured before expanding goes into the error
                    // broadcast.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else {

                        if (result != null) {
                            setStatus(PlaylistStatus.EXPANDED);
                            // AudioService is told about the new playlist before the static one is
                            // replaced and the broadcast is sent.
                            AudioService.onPlaylistExpanded(result);
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);

                            if (result != null) {
                                setCurrentPlaylist(result);
                                i.putExtra(EXTRA_PLAYLIST_ID, result.id);
                                broadcastManager.sendBroadcast(i);
                            }

                            // The expanded result is saved directly, and the EXPANDED broadcast is
                            // sent before any SAVED or error broadcast from the save.
                            if (saveAfterExpanding) {
                                savePlaylist(result, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVE writes whatever playlist is current, and savePlaylist turns a null one into
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist p = getCurrentPlaylist();
                final String filename = intent.getStringExtra(COM_BRIRENEX_AUDIOPLAYER_PLAYLISTMANAGER_EXTRA_FILENAME);
                savePlaylist(p, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            }
        }
    }

	/**
	 * IntentService queues work from onStartCommand, so catching CANCEL here acts at once on the
	 * main thread instead of waiting behind the intent being processed. The super call still
	 * queues the CANCEL intent, and onHandleIntent then does nothing with it.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (fileLoader != null) {
                    fileLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf stops the service, and onDestroy then cancels any loader or expander
                // still pending or running, subject to its SAVING rule.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
