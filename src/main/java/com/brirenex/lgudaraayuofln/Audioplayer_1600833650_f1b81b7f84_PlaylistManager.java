/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one queued intent at a
 * time. onHandleIntent dispatches on the action. LOAD reads a file through a PlaylistLoader and
 * checks its age. EXPAND builds a new playlist from currentPlaylist plus four string-array
 * resources through a PlaylistExpander. SAVE writes currentPlaylist back through a loader. Every
 * step records a PlaylistStatus in a field and in private SharedPreferences, so other components
 * can poll it through readStatus, and results go out as local broadcasts; EXPAND and SAVE depend
 * on an earlier LOAD or setCurrentPlaylist. Cancellation arrives on the main thread through
 * onStartCommand and sets volatile state that the worker checks after each step.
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

public class Audioplayer_1600833650_f1b81b7f84_PlaylistManager extends IntentService
{
    /**
     * Actions and broadcasts share PREFIX, while extras use EXTRA_PREFIX, which lacks the
     * Audioplayer segment, so extra keys and action strings differ.
     */
    private static final String PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600833650_f1b81b7f84.PlaylistManager.";
    private static final String PREFERENCES_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600833650_f1b81b7f84.PlaylistManager";
    private static final String EXTRA_PREFIX = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.";

    /**
     * Exposes the common prefix of every action and broadcast string declared below.
     */
    public static String getActionPrefix() { return PREFIX; }

    // Actions that this IntentService can handle
    public static final String ACTION_LOAD = PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = PREFIX + "action.EXPAND";
    public static final String ACTION_SAVE = PREFIX + "action.SAVE";
    public static final String ACTION_CANCEL = PREFIX + "action.CANCEL";

    // Extras to be passed to broadcasts that this IntentService can send
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Read from incoming LOAD, EXPAND and SAVE intents, and also written into outgoing broadcasts.
     */
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    /**
     * Only ever written into outgoing broadcasts, never read from incoming intents.
     */
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    // Extras to be accepted with Actions that this IntentService can handle
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * Each of these holds a string-array resource id; a missing extra yields 0, which is passed
     * straight to getStringArray.
     */
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Ignored when EXTRA_FILENAME is the empty string.
     */
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    // Broadcasts that this IntentService can send
    public static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";
    /**
     * Sent when a LOAD returns no playlist without being cancelled; EXTRA_STATUS then tells STALE,
     * NOT_FOUND and ERROR_LOADING apart.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Written by the worker thread and read on the main thread in onDestroy, hence volatile.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the main thread in onStartCommand and read by the worker.
     */
    private volatile boolean cancelled;
    /**
     * Reused for both loading and saving; cancelling means setting its state field directly.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Assigned in onCreate, which runs before any intent reaches onHandleIntent.
     */
    private LocalBroadcastManager broadcaster;

    /**
     * Static, so the playlist outlives a stopped service instance and is shared with callers of
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1600833650_f1b81b7f84_PlaylistManager()
    {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1600833650_f1b81b7f84_PlaylistManager");
    }

    /**
     * Creates an intent that makes this service load the playlist stored in
     * the given file, without any limit on its age.
     */
    static Intent createLoadIntent(final Context context, final String filename)
    {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600833650_f1b81b7f84_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check, so loads started by this intent are never
        // reported STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // Used with ACTION_LOAD of onHandleIntent()
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // A new loader for each load lets onStartCommand and onDestroy cancel the one currently
        // running.
        loader = new Playlist.PlaylistLoader();

        if (loader == null)
        {
            return playlist;
        }

        try
        {
            // The time is taken before reading, so time spent loading does not count toward the
            // playlist's age.
            long now = System.currentTimeMillis();

            loader.load(this, filename);

            // On cancel no status is set here and null is returned; onHandleIntent() checks for
            // cancellation. A loader error sets ERROR_LOADING.
            if (!(loader.isCancelled() || loader.hasFailed()))
            {
                // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
                // 90,000,000 > 86,400,000, so the result is STALE and null is returned. A
                // timestamp in the future gives a negative age, which is also STALE.
                long ageMillisecs = now - loader.timestamp;

                if ((maxAgeMillisecs > 0) && ((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs)))
                {
                    setStatus(PlaylistStatus.STALE);
                }
                else
                {
                    // This is the only path that returns a playlist; AudioService hears of it
                    // before onHandleIntent broadcasts.
                    playlist = loader.getPlaylist(this);

                    setStatus(PlaylistStatus.FRESH);

                    AudioService.onPlaylistLoaded(playlist);
                }
            }
            else if (loader.hasFailed())
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        catch (FileNotFoundException fnfe)
        {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // get its own status.
            setStatus(PlaylistStatus.NOT_FOUND);
        }

        catch (IOException ioe)
        {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        // Null for stale, missing, failed and cancelled loads alike; the status set above tells
        // them apart.
        return playlist;
    }

    /**
     * Reads the persisted status, so it answers even when no service instance exists and may
     * report the last run's outcome.
     */
    static PlaylistStatus readStatus(final ContextWrapper wrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences preferences = wrapper.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if ((preferences != null) && preferences.contains("STATUS"))
        {
            // The default is never used because contains() was checked; valueOf throws
            // IllegalArgumentException if the stored text is not a constant name.
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    static boolean isExpanding(final ContextWrapper wrapper)
    {
        return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoading(final ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);

        // EXPANDING counts as loading, and also as saving in isSaving, because an expand can end
        // in a save.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(final ContextWrapper wrapper)
    {
        PlaylistStatus status = readStatus(wrapper);

        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy()
    {
        // Don't cancel the loader while a save is in progress

        if ((status != PlaylistStatus.SAVING) && (loader != null) && (loader.isPending() || loader.isRunning()))
        {
            // Skipped while status is SAVING, because savePlaylist reuses this same loader field
            // and the write must not be cut off.
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if ((expander != null) && (expander.isRunning() || expander.isPending()))
        {
            // Cancelling marks the expander so that onHandleIntent reports CANCELLED_EXPANDING if
            // it is still running.
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent)
    {
        // A null intent is ignored.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // Persisted before reading, so isLoading returns true for the whole read.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Playlists older than a day are considered stale by default
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);

                // A missing or empty filename skips the loader and reports ERROR_LOADING instead.
                if ((filename != null) && !"".equals(filename))
                {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked first. A cancel arriving after a successful load
                    // gives CANCELLED_LOADING and leaves currentPlaylist unchanged, although
                    // AudioService was already notified.
                    if (cancelled || ((loader != null) && loader.isCancelled()) ||
                            ((expander != null) && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                    else if (playlist != null)
                    {
                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();

                            broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before broadcasting, so a receiver that calls getCurrentPlaylist
                            // sees the new playlist.
                            currentPlaylist = playlist;

                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(broadcast);
                        }
                    }
                    else
                    {
                        // Tell listeners that the playlist could not be loaded
                        // from the given filename

                        Intent broadcast = new Intent();

                        broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status name lets listeners tell why nothing was loaded.
                        broadcast.putExtra(EXTRA_STATUS, status.name());
                        broadcast.putExtra(EXTRA_FILENAME, filename);

                        broadcaster.sendBroadcast(broadcast);
                    }
                }
                else
                {
                    // If the file's name is missing or blank, don't even try to load it
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                // Taking a copy keeps the base fixed even if setCurrentPlaylist is called during
                // the expand.
                Playlist basePlaylist = currentPlaylist;

                if (basePlaylist != null)
                {
                    String playlistId = basePlaylist.id;
                    final int defaultResId = 0;
                    // All four resource ids must be supplied; getStringArray(0) throws
                    // Resources.NotFoundException, and nothing here catches it.
                    final int files = intent.getIntExtra(EXTRA_FILES_RES_ID, defaultResId);
                    final int titles = intent.getIntExtra(EXTRA_TITLES_RES_ID, defaultResId);
                    final int descriptions = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, defaultResId);
                    final int trackTypes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, defaultResId);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Example: an empty filename forces saveAfter to false, but a null filename
                    // with the flag set still saves, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfter = ("".equals(filename) ? false :
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    // Checked before touching resources; return skips the result handling below.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    }
                    else if (basePlaylist != null)
                    {
                        Resources resources = getResources();

                        if (resources != null)
                        {
                            // Only the id and name go to the constructor; the remaining metadata
                            // is copied from the base next, so only the tracks come from
                            // resources.
                            expander = new Playlist.PlaylistExpander(basePlaylist.id, basePlaylist.name);

                            if (expander != null)
                            {
                                String[] filenames = resources.getStringArray(files);
                                String[] titleArray = resources.getStringArray(titles);
                                String[] descriptionsArray = resources.getStringArray(descriptions);
                                String[] trackTypesArray = resources.getStringArray(trackTypes);

                                expander.description = basePlaylist.description;
                                expander.tags = basePlaylist.tags;
                                expander.category = basePlaylist.category;
                                expander.settings = basePlaylist.settings;
                                playlist = expander.expand(filenames, titleArray, descriptionsArray, trackTypesArray).build();
                            }
                        }
                    }

                    // Cancellation wins over a built playlist.
                    if ((expander != null) && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        // EXPANDED is set first; a following save moves the status on to SAVING
                        // and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        AudioService.onPlaylistExpanded(playlist);

                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();

                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

                            currentPlaylist = playlist;

                            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

                            broadcaster.sendBroadcast(broadcast);
                        }

                        if (saveAfter)
                        {
                            // Saves the newly expanded playlist, which has just replaced
                            // currentPlaylist.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    // Nothing to expand without a current playlist
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);

                // Writes whatever is current at this moment; if nothing is, savePlaylist reports
                // ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // This runs on the main thread even while onHandleIntent is busy, whereas a queued CANCEL
        // would only reach onHandleIntent after the current job.
        if ((intent != null) && ACTION_CANCEL.equals(intent.getAction()))
        {
            // Checked by onHandleIntent() after loading and before expanding
            cancelled = true;

            if (loader != null)
            {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (expander != null)
            {
                expander.cancel();
            }

            // The intent is still passed to super, which queues it; onHandleIntent then ignores
            // it.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    // Used with ACTION_EXPAND and ACTION_SAVE of onHandleIntent()
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        // A null playlist, a null filename or an empty filename all give ERROR_SAVING and an error
        // broadcast naming the filename.
        if ((playlist == null) || (filename == null) || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else
        {
            setStatus(PlaylistStatus.SAVING);

            // Replacing loader here is why onDestroy checks for SAVING before cancelling it.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader == null)
            {
                return;
            }

            try
            {
                // The status moves to SAVED and the broadcast goes out only if save returns
                // without an IOException.
                loader.save(this, filename);
                // Tell listeners that the Playlist was saved
                // to the file at the given filename
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            }
                catch (IOException ioe)
            {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    private void setStatus(final PlaylistStatus status)
    {
        // The field feeds EXTRA_STATUS in broadcasts, and the preference feeds readStatus in other
        // components; both are kept in step.
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(final String key, final PlaylistStatus status)
    {
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        if (preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit() writes synchronously, so readStatus sees the new value as soon as
                // setStatus returns.
                editor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename)
    {
        Intent broadcast = new Intent();

        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        broadcast.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(broadcast);
    }

    private void broadcastError(final String filename, final String playlistId)
    {
        Intent broadcast = new Intent();

        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);

        // Uses the current field, so callers must call setStatus before broadcastError, as every
        // call site does.
        broadcast.putExtra(EXTRA_STATUS, status.name());

        // A null argument leaves its extra out rather than storing null.
        if (filename != null)
        {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(broadcast);
    }
}
