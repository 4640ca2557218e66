/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by intent action, and reports each outcome as a local broadcast. Every step
 * records a PlaylistStatus both in a field and in a private SharedPreferences file, so static
 * helpers such as isExpanding can be called from other components without a service instance. The
 * loaded or expanded playlist is kept in a static field shared by all instances. Expansion works
 * on that field, so a load or setCurrentPlaylist must come first. Cancel intents are caught in
 * onStartCommand on the main thread, which sets the cancelled field and flags the loader or
 * expander that the worker checks afterwards.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1600830488_dd245216ed_PlaylistManager extends IntentService {
    /**
     * Action strings routing intents in onHandleIntent and onStartCommand; they share the prefix
     * returned by getPrefix.
     */
    private static final String ACTION_LOAD = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.action.CANCEL";

    /**
     * Intent extra keys; these use the shorter PlaylistManager prefix, not the one returned by
     * getPrefix.
     */
    private static final String FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
    private static final String MAX_AGE = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String SAVE_FLAG = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Broadcast actions sent through LocalBroadcastManager; ERROR carries the STATUS extra and,
     * when known, FILENAME and PLAYLIST_ID.
     */
    private static final String PLAYLIST_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_SAVED = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ERROR = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.broadcast.ERROR";

    private static final String STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Name of the private preferences file holding the last status; the mode 0 passed with it is
     * MODE_PRIVATE.
     */
    private static final String PREFS_FILE = "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager";
    // key of the last status in the preferences file
    private static final String STATUS_KEY = "STATUS";

    /**
     * Written on the worker thread and read by onStartCommand and onDestroy on the main thread,
     * hence volatile; each load or save replaces the loader.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by a cancel request and never cleared, so it stays true for the rest of this
     * service instance.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value written by setStatus; broadcastError and the PLAYLIST_NOT_LOADED
     * broadcast send its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so it outlives a service instance and is shared through the static getter and
     * setter; onHandleIntent replaces it after a successful load or expansion.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1600830488_dd245216ed_PlaylistManager() {
        super(Audioplayer_1600830488_dd245216ed_PlaylistManager.class.getSimpleName());
    }

    /**
     * Builds an Intent to load the playlist in a file with a given name in the given
     * context. The Intent is generated for this IntentService.
     */
    static Intent createLoadIntent(Context context, String fileName)
    {
        // Explicit intent for this service with no data URI; a MAX_AGE of 0 turns off the age
        // check in loadPlaylist, so a saved copy of any age is accepted.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600830488_dd245216ed_PlaylistManager.class);

        intent.putExtra(FILENAME, fileName);
        intent.putExtra(MAX_AGE, 0L);
        return intent;
    }

    /**
     * Returns the loaded playlist, or null when the load fails, is cancelled or finds a stale
     * file, leaving the reason in status; a cancelled load keeps the LOADING status so the caller
     * can set CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs)
    {
        Playlist playlist = null;

        loader = new Playlist.PlaylistLoader();
        if (loader != null)
        {
            try
            {
                // Taken before the load so the age is measured from the request, not from when
                // reading finished.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (loader.isCancelled() || loader.hasFailed())
                {
                    if (loader.hasFailed())
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    return playlist;
                }
                long age = now - (loader.timestamp);

                // Example: with the one-day default of 86400000 ms, a file stamped 90000000 ms ago
                // is STALE; a timestamp in the future gives a negative age and is also STALE; a
                // limit of 0 or less skips the check.
                if (maxAgeMilliSecs > 0 && (age < 0|| age > maxAgeMilliSecs))
                {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }
                playlist = loader.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                // AudioService is told before the caller broadcasts PLAYLIST_LOADED.
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            }
            catch (FileNotFoundException e)
            {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus, returning UNKNOWN when none was saved; Enum.valueOf
     * throws IllegalArgumentException if the stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
        if (prefs != null)
        {
            if (prefs.contains(STATUS_KEY))
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    public static String getPrefix()
    {
        return "com.brirenex.lgudaraayuofln.Audioplayer_1600830488_dd245216ed.PlaylistManager.";
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Every status change goes through here so the field, used in broadcasts, and the preferences
     * file, used by the static queries, stay in step.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        saveStatus(STATUS_KEY, status);
    }

    private void saveStatus(String key, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_FILE, 0);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made after this returns sees
                // the new value.
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status name so receivers can tell which step failed; file name
     * and playlist id are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        if (fileName != null)
            intent.putExtra(FILENAME, fileName);
        if (playlistId != null)
            intent.putExtra(PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Rejects a null playlist or a null or empty file name with ERROR_SAVING; otherwise it wraps
     * the playlist in a fresh loader and writes it, and an IOException falls through to the same
     * ERROR_SAVING broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName)
    {
        if (playlist == null || fileName == null || "".equals(fileName))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing the shared loader means a cancel or onDestroy during the write sees this
        // saving loader; onDestroy does not mark it cancelled while status is SAVING.
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
            return;
        try
        {
            loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(fileName);
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    private void broadcastSaved(String fileName)
    {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * These three read the persisted status rather than the field, so they work from any component
     * with a context and reflect the last status written by any instance.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtained before any intent is handled; every broadcast in this class goes through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName;
        long maxAgeMilliSecs;
        String action;

        if (intent != null) {
            Playlist newPlaylist;
            action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                fileName = intent.getStringExtra(FILENAME);
                // defaults to one day
                maxAgeMilliSecs = intent.getLongExtra(MAX_AGE, 86400000L);
                // A missing or empty file name fails at once, before any loader is created.
                if (fileName == null || "".equals(fileName))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                newPlaylist = loadPlaylist(fileName, maxAgeMilliSecs);
                // Cancellation wins over a result: even if loadPlaylist returned a playlist, it is
                // dropped and CANCELLED_LOADING is reported. The expander test reads an expander
                // left by an earlier expand in this instance.
                if (cancelled || (loader != null && loader.isCancelled())
                        || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                }
                else if (newPlaylist != null)
                {
                    if (newPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The static playlist is replaced before listeners receive
                        // PLAYLIST_LOADED, so they can read it through getCurrentPlaylist.
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra(FILENAME, fileName);
                        broadcastIntent.putExtra(PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Status here is STALE, NOT_FOUND or ERROR_LOADING.
                    broadcastIntent.putExtra(STATUS, status.name());
                    broadcastIntent.putExtra(FILENAME, fileName);
                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion builds on the current static playlist; with none loaded it fails at
                // once with ERROR_EXPANDING and no file name or id.
                final Playlist previously = currentPlaylist;
                if (previously == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = previously.id;
                int rawFilesId, rawDescriptionsId, rawTitlesId, rawTrackTypesId;
                Resources resources;
                String curFileName;

                // Each of the four ids must name a string-array resource, since each is passed to
                // getStringArray; 0 is used when an extra is absent.
                rawFilesId = intent.getIntExtra(FILES_RES_ID, 0);
                rawTitlesId = intent.getIntExtra(TITLES_RES_ID, 0);
                rawDescriptionsId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                rawTrackTypesId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                curFileName = intent.getStringExtra(FILENAME);
                // Saving is requested only when SAVE_FLAG is true and the file name is not empty;
                // a missing name still passes this test, and savePlaylist then reports
                // ERROR_SAVING.
                boolean saveMode = !"".equals(curFileName) && intent.getBooleanExtra(SAVE_FLAG, false);
                // A cancel already received ends the request before any resources are read,
                // reporting the current playlist id.
                if (cancelled)
                {
                    newPlaylist = null;
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, previously.id);
                    return;
                }
                else if (previously != null && (resources = getResources()) != null) {
                    expander = new Playlist.PlaylistExpander(previously.id, previously.name);
                    if (expander != null)
                    {
                        final String[] files = resources.getStringArray(rawFilesId);
                        final String[] titles = resources.getStringArray(rawTitlesId);
                        final String[] descriptions = resources.getStringArray(rawDescriptionsId);
                        final String[] trackTypes = resources.getStringArray(rawTrackTypesId);
                        // The expander starts from the current playlist's four arrays and is then
                        // given the four resource arrays; build produces the Playlist that
                        // replaces the current one.
                        expander.files = previously.files;
                        expander.descriptions = previously.descriptions;
                        expander.titles = previously.titles;
                        expander.trackTypes = previously.trackTypes;
                        newPlaylist = expander.expand(files, titles, descriptions, trackTypes)
                                .build();
                    }
                    else
                    {
                        newPlaylist = null;
                    }
                }
                else
                {
                    newPlaylist = null;
                }
                // Only the expander's own flag is checked here, so a cancel that arrives during
                // expand is seen through the expander.
                if (expander != null && expander.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, previously.id);
                }
                else if (newPlaylist != null)
                {
                    // Order: status EXPANDED, AudioService notified, static playlist replaced,
                    // PLAYLIST_EXPANDED sent, then the optional save, so listeners get the
                    // expansion before any PLAYLIST_SAVED.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(newPlaylist);
                    if (newPlaylist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = newPlaylist;
                        broadcastIntent.putExtra(PLAYLIST_ID, newPlaylist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                    if (saveMode)
                    {
                        Audioplayer_1600830488_dd245216ed_PlaylistManager.this.savePlaylist(newPlaylist, curFileName);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // savePlaylist sets SAVING again or ERROR_SAVING; it saves whichever playlist is
                // current, which may be null.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                fileName = intent.getStringExtra(FILENAME);
                savePlaylist(playlist, fileName);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Handles cancel requests right away, before they are queued for onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            String action = intent.getAction();
            // Runs on the main thread as the intent arrives, so the flags reach a worker still
            // busy with an earlier intent; super still queues the cancel intent, and
            // onHandleIntent ignores it.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled but a loader used for saving is not; a
        // pending or running expander is cancelled.
        if (status != PlaylistStatus.SAVING && loader != null
                && (loader.isRunning() || loader.isPending()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }
        super.onDestroy();
    }
}
