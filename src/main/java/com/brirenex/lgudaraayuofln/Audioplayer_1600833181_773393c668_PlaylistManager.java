/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through local broadcasts. Each step records a PlaylistStatus both in the
 * status field and in shared preferences. That lets the static isExpanding, isLoadingOrExpanding
 * and isSavingOrExpanding checks see the latest step from any component holding a ContextWrapper.
 * A loaded or expanded playlist is kept in the static currentPlaylist, which the expand and save
 * actions read as their input. A cancel intent is acted on in onStartCommand on the main thread.
 * It reaches the worker through the volatile cancelled flag and through the loader and expander
 * objects.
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

public class Audioplayer_1600833181_773393c668_PlaylistManager extends IntentService
{
	/**
	 * Root of the action and broadcast names below and of the preferences file name; the extras
	 * use their own, separate names.
	 */
	private static final String PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600833181_773393c668.";
	
	/**
	 * Returns the common start of every action and broadcast string of this service, so a receiver
	 * can match them by prefix.
	 */
	public static String getActionPrefix() 
	{
		return PREFIX + "PlaylistManager.";
	}
	
	/**
	 * Name of the shared preferences file holding the persisted status; readStatus and saveStatus
	 * must use the same name for the static checks to see what the service wrote.
	 */
	private static final String PLAYLIST_MANAGER_STATE_KEY = PREFIX + "PlaylistManager";
	/**
	 * Key under which the status is stored as the enum constant's name.
	 */
	private static final String PLAYLIST_MANAGER_STATE_STATUS_KEY = "STATUS";
	
	/**
	 * Load action; its handler reads EXTRA_FILENAME and EXTRA_MAX_AGE_IN_MILLISECS.
	 */
	private static final String ACTION_MANAGE_PLAYLIST = PREFIX + "PlaylistManager.action.LOAD";
	private static final String ACTION_SAVE_PLAYLIST   = PREFIX + "PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND_PLAYLIST = PREFIX + "PlaylistManager.action.EXPAND";
	
	/**
	 * Acted on in onStartCommand; the queued copy that later reaches onHandleIntent does nothing.
	 */
	private static final String ACTION_CANCEL_PLAYLIST = PREFIX + "PlaylistManager.action.CANCEL";
	
    /**
     * Carries the filename and the id of the loaded playlist.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = PREFIX + "PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = PREFIX + "PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = PREFIX + "PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Sent when loading ends without a playlist and without cancellation; EXTRA_STATUS names the
     * reason.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = PREFIX + "PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    /**
     * Sent for bad input, failures and cancellations; EXTRA_STATUS holds the status set just
     * before sending.
     */
    private static final String BROADCAST_ERROR = PREFIX + "PlaylistManager.broadcast.ERROR";
	  
    private static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
    /**
     * A value of 0 or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_IN_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
    
    /**
     * Array resource ids read by the expand action; each is passed to Resources.getStringArray.
     */
    private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when EXTRA_FILENAME is not the empty string.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    
    /**
     * Last status set by this instance; volatile because onDestroy reads it on the main thread
     * while onHandleIntent writes it on the worker thread.
     */
    private volatile PlaylistStatus status;
    /**
     * Set by a cancel intent and never cleared, so every later load or expand handled by this
     * instance ends as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * Hold the running operation so the main thread can cancel it; loader is replaced by each load
     * or save, expander by each expand.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistExpander expander;

    /**
     * Static, so the playlist outlives this service instance and is shared with callers of the
     * package-level accessors.
     */
    private static Playlist currentPlaylist;
    
    /**
     * Assigned in onCreate; every broadcast helper depends on it being set.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1600833181_773393c668_PlaylistManager() {
        // The name is given to IntentService's worker thread.
        super("Audioplayer_1600833181_773393c668_PlaylistManager");
        // Kept only in memory; nothing is persisted until the first setStatus call.
        status = PlaylistStatus.UNKNOWN;
    }

   static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    
    /*-----------------------------------------------------------------------------------------------------------------------------------
	 * LOAD_ACTION
     *-----------------------------------------------------------------------------------------------------------------------------------*/

    /**
     * Creates an intent that makes this service load the playlist from the given file,
     * without a limit on the file's age.
     *
     * @see IntentService
     */
    static Intent createLoadIntent(Context context, String filename) 
    {
        Intent intent = new Intent(ACTION_MANAGE_PLAYLIST, null, context,  Audioplayer_1600833181_773393c668_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // An age limit of 0 disables the stale check; without this extra the handler would fall
        // back to one day.
        intent.putExtra(EXTRA_MAX_AGE_IN_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns a built playlist only when the loader finished without cancel or failure and the
     * file is fresh enough. Otherwise it returns null, and status tells why: STALE, NOT_FOUND,
     * ERROR_LOADING, or unchanged when the loader was cancelled without an exception.
     */
    private Playlist loadPlaylist(String filename, long maxAgeInMillisecs)
    {
        Playlist p = null;
        loader = new Playlist.PlaylistLoader();
        if (loader == null) {
            return null;
        }
        try {
            // Taken before loading, so the time spent loading does not count toward the file's
            // age.
            long startTimestamp = System.currentTimeMillis();
            loader.load(this, filename);
            if (!loader.isCancelled() && !loader.hasFailed())
            {
                // Example: a start of 1,000,000 ms and a file timestamp of 900,000 ms give an age
                // of 100,000 ms, STALE under a limit of 60,000 ms and FRESH under 200,000 ms. A
                // timestamp later than the start gives a negative age, also STALE when a limit is
                // set.
                long fileAge = startTimestamp - loader.timestamp;
                if (maxAgeInMillisecs > 0 && (fileAge < 0 || fileAge > maxAgeInMillisecs)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    p = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService sees the playlist here, before onHandleIntent checks for
                    // cancellation and stores it as currentPlaylist.
                    AudioService.onPlaylistLoaded(p);
                }
            }
            else if (loader.hasFailed())
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } 
        catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } 
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return p;
    }
    
    /**
     * Every status change goes through here, which keeps the field and the stored value in step.
     */
    private void setStatus(final PlaylistStatus value)
    {
        this.status = value;
        saveStatus(PLAYLIST_MANAGER_STATE_STATUS_KEY, value);
    }

    /**
     * Reads the status written by saveStatus and returns UNKNOWN when nothing is stored; a stored
     * string that is not a PlaylistStatus name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper c) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = c.getSharedPreferences(PLAYLIST_MANAGER_STATE_KEY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            if (sharedPrefs.contains(PLAYLIST_MANAGER_STATE_STATUS_KEY)) {
                String name = sharedPrefs.getString(PLAYLIST_MANAGER_STATE_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(name);
            }
        }
        return status;
    }
    
    private void saveStatus(String key, PlaylistStatus value)
    {
        SharedPreferences sharedPrefs = getSharedPreferences(PLAYLIST_MANAGER_STATE_KEY, Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences ed = sharedPrefs;
            SharedPreferences.Editor sharedPrefsEditor = ed.edit();
            if (sharedPrefsEditor != null) {
                sharedPrefsEditor.putString(key, value.name());
                // commit blocks until the write finishes; setStatus is only called from
                // onHandleIntent and its helpers, which run on the worker thread.
                sharedPrefsEditor.commit();
            }
        }
    }
    
    private void broadcastPlaylistSaved(String filename)
    {
        // Tells receivers which file was written.
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(i);
    }
    
    private void broadcastError(String filename, String playlistId)
    {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        // status is read here, so each caller sets the failure status before calling this method.
        i.putExtra(EXTRA_STATUS, status.name());
        // Extras are added only when known: load and save errors pass a filename, expand errors at
        // most a playlist id.
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(i);
    }
    
    /*-----------------------------------------------------------------------------------------------------------------------------------
	 *EXPAND_PLAYLIST ACTION
     *-----------------------------------------------------------------------------------------------------------------------------------*/

    static boolean isExpanding(ContextWrapper c) {
        // Reads the persisted status rather than the field, so it works without a reference to the
        // running service.
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.EXPANDING);
    }
    
    /*-----------------------------------------------------------------------------------------------------------------------------------
     * SAVE_PLAYLIST ACTION
     *-----------------------------------------------------------------------------------------------------------------------------------*/

    static boolean isLoadingOrExpanding(ContextWrapper c) {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    static boolean isSavingOrExpanding(ContextWrapper c) 
    {
        PlaylistStatus status = readStatus(c);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    private void savePlaylist(Playlist currentPlaylist, String filename)
    {
        // Nothing to save, or an empty or missing target, is reported as ERROR_SAVING without
        // touching the file.
        if (currentPlaylist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Built around the playlist to write and kept in the field so onDestroy can see it.
        loader = new Playlist.PlaylistLoader(currentPlaylist);
        if (loader == null) {
            return;
        }
        try {
            loader.save(this, filename);
            // SAVED is set only when save returns without an IOException.
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }
    
    @Override
	public void onCreate() 
    {       
		super.onCreate();
		// LocalBroadcastManager keeps the broadcasts inside this app's process.
		broadcastManager =  LocalBroadcastManager.getInstance(this);
	}
    
    @Override
	public void onDestroy() 
    {
        if (status != PlaylistStatus.SAVING) {  /* a running save is left to finish */
            if (loader != null) {
                if (loader.isRunning() || loader.isPending()) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
            }
        }
        // The expander is cancelled even while a save is running.
        if (expander != null) {
            if (expander.isRunning() || expander.isPending()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }
    
    /**
     * Handles the cancel action at once, before the queued intents are processed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            // Runs on the main thread as soon as the intent arrives, while a request may still run
            // on the worker thread; the flag and the cancel calls are what the worker later
            // checks.
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf without an id stops the service even if more intents are queued.
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Processes the queued load, expand and save requests on the service's worker thread.
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_MANAGE_PLAYLIST.equals(action))
            {
                // Stored first, so isLoadingOrExpanding reports true for the whole load, including
                // the input check.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Only intents without the extra get this default; createLoadIntent always sends
                // 0.
                long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS, 86400000L); /* one day */
                
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                Playlist p = loadPlaylist(filename, maxAgeInMillisecs);
                // Checked after loading because a cancel can arrive on the main thread at any
                // moment; it overrides the result, so even a loaded playlist is dropped and not
                // stored.
                if (cancelled 
                    ||
                    (loader != null && loader.isCancelled()) 
                    ||
                    (expander != null && expander.isCancelled())
                   ) 
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }
                if (p != null)
                {
                    if (p != null)
                    {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_LOADED);
                        i.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                        // The loaded playlist becomes the input for later expand and save actions.
                        setCurrentPlaylist(p);
                        i.putExtra(EXTRA_FILENAME, filename);
                        i.putExtra(EXTRA_PLAYLIST_ID, p.id);
                        broadcastManager.sendBroadcast(i);
                    }
                }
                else 
                {
                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    i.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                    // The receiver learns why nothing was loaded from the status left by
                    // loadPlaylist.
                    i.putExtra(EXTRA_STATUS, status.name());
                    i.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(i);
                }
            }
            else if (ACTION_EXPAND_PLAYLIST.equals(action))
            {
                // Stored first, so isExpanding and isSavingOrExpanding report true while the
                // arrays are read and expanded.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist currentPlaylist = getCurrentPlaylist();
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                // Captured now so the error broadcasts below report the playlist that was being
                // expanded.
                final String id = currentPlaylist.id;
                
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing filename passes this test, so with the flag set savePlaylist then
                // reports ERROR_SAVING.
                boolean saveAfter = !"".equals(filename) 
                        && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                
                Playlist expandedPlaylist = null;
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, currentPlaylist.id);
                    return;
                }
                else if (currentPlaylist != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                        // The constructor takes only the id and link, so name, type, description
                        // and image URL are copied over below.
                        expander = new Playlist.PlaylistExpander(currentPlaylist.id, currentPlaylist.link);
                        if (expander != null) 
                        {
                            // Each id must name a string array resource; the four arrays are
                            // passed in this order to expand.
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);
                            
                            expander.name = currentPlaylist.name;
                            expander.type = currentPlaylist.type;
                            expander.description = currentPlaylist.description;
                            expander.imageUrl = currentPlaylist.imageUrl;
                            expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // expand may be cancelled from the main thread while it runs; this check keeps its
                // result from being used.
                if (expander != null && expander.isCancelled()) 
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, id);
                    return;
                }
                if (expandedPlaylist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // Receives the expanded playlist, before it replaces currentPlaylist.
                    AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null) 
                    {
                        Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        i.addCategory(android.content.Intent.CATEGORY_DEFAULT);
                        setCurrentPlaylist(expandedPlaylist);
                        i.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(i);
                    }           
                    // Saving runs after the broadcast and after currentPlaylist is replaced, and
                    // sets its own SAVING, SAVED or ERROR_SAVING status.
                    if (saveAfter)
                    {
                        savePlaylist(expandedPlaylist, filename);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, id);
                }
            }
            else if (ACTION_SAVE_PLAYLIST.equals(action)) 
            {
                // Set before savePlaylist checks its input, so isSavingOrExpanding reports true
                // from the start.
                setStatus(PlaylistStatus.SAVING);
                Playlist currentPlaylist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);

                // Saves whatever currentPlaylist holds at this point, from the last load or
                // expand.
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL_PLAYLIST.equals(action)) 
            {
                /* handled in onStartCommand() */
            }
        }
    }
}
