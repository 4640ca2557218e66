/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * while cancel requests are caught on the main thread in onStartCommand. The current step is kept
 * in a volatile status field and mirrored into private SharedPreferences, so the static readStatus
 * helpers can report progress to other components. The playlist in use lives in a static field. A
 * load fills it, an expand reads it and replaces it with the expanded result, and a save writes it
 * to a file. Each outcome is announced by a local broadcast carrying the file name, playlist id or
 * status name.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lgudaraayuofln.Playlist.PlaylistExpander;
import com.brirenex.lgudaraayuofln.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1600833262_743ce80b6f_PlaylistManager extends IntentService
{
    /**
     * These action strings choose the branch in onHandleIntent. CANCEL is also intercepted
     * earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager.action.CANCEL";
    /**
     * These are sent through LocalBroadcastManager, so only receivers registered with it in this
     * process get them.
     */
    private static final String BCAST_PLAYLIST_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BCAST_PLAYLIST_EXPANDED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BCAST_PLAYLIST_SAVED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BCAST_ERROR = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager.broadcast.ERROR";
    /**
     * FILENAME is read from requests and echoed in broadcasts. STATUS and PLAYLIST_ID are only
     * written to outgoing broadcasts.
     */
    private static final String EXTRA_PARAM_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PARAM_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PARAM_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_PARAM_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_PARAM_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_PARAM_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_PARAM_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PARAM_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PARAM_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This names the SharedPreferences file whose STATUS key holds the persisted PlaylistStatus
     * name.
     */
    private static final String PREFS_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600833262_743ce80b6f.PlaylistManager";
    private static final String STATUS_FIELD_NAME = "STATUS";
    /**
     * The field is static so the playlist survives between requests, even after the IntentService
     * instance is destroyed once its queue empties.
     */
    private static Playlist loadedPlaylist = null;
	/**
	 * The worker thread writes these fields in onHandleIntent, while the main thread reads or
	 * changes them in onStartCommand and onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistLoader loader;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * It is assigned in onCreate, which runs before any intent reaches onHandleIntent.
	 */
	private LocalBroadcastManager broadcaster;
    /**
     * A max age of 0 makes loadPlaylist skip its age test, so any readable file is accepted
     * however old it is.
     */
    static Intent loadIntent(Context context, String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context,
            Audioplayer_1600833262_743ce80b6f_PlaylistManager.class);
        intent.putExtra(EXTRA_PARAM_FILENAME, filename);
        intent.putExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    /**
     * Returns null unless the file was read and, with a positive max age, is recent enough. Status
     * becomes FRESH, STALE, NOT_FOUND or ERROR_LOADING (also when the loader reports failed), and
     * is left unchanged when the loader reports cancelled.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis)
    {
        Playlist playlist = null;
        // The loader is kept in a field so onStartCommand or onDestroy can mark it CANCELLED while
        // load() is still running.
        loader = new PlaylistLoader();
        if (loader != null)
        {
        	try
        	{
        	    // Age is measured from the moment the request began, not from when reading
        	    // finished.
        	    long load_start = System.currentTimeMillis();
	            loader.load(this, fileName);
	            if (!(loader.isCancelled() || loader.hasFailed()))
	            {
	            	// A positive maximum age rejects files that are too old or dated in the future.
	            	long age = load_start - loader.timestamp;
	            	// For example, with load_start 10,000, a file timestamp of 4,000 and a max age
	            	// of 5,000, the age is 6,000, which exceeds 5,000. The status becomes STALE
	            	// and null is returned. With a timestamp of 12,000 the age is -2,000, which is
	            	// also STALE.
	            	if ((maxAgeMillis > 0) &&
	            		(age < 0 || age > maxAgeMillis))
	            	{
	            		setStatus(PlaylistStatus.STALE);
	            	}
	            	else
	            	{
	            		// Only this branch builds the playlist and notifies AudioService. Storing
	            		// it in loadedPlaylist is left to onHandleIntent.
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
        	catch (FileNotFoundException e)
        	{
        		// This catch must stay above the IOException catch because FileNotFoundException
        		// is its subclass. Otherwise a missing file would be reported as ERROR_LOADING.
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
     * Returns UNKNOWN when no status has been stored yet. A stored string that is not a
     * PlaylistStatus constant name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences preferences =
    		context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    	if (preferences != null && preferences.contains(STATUS_FIELD_NAME))
    	{
    		status = PlaylistStatus.valueOf(
    			preferences.getString(STATUS_FIELD_NAME, PlaylistStatus.UNKNOWN.name()));
    	}
    	return status;
    }

	/**
	 * Returns the preferences name with a trailing dot appended.
	 */
	public static String getPrefsName() { return PREFS_NAME + "."; }

	static boolean isExpanding(ContextWrapper context)
	{
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as loading here, and it also counts as saving in isSaving, because an
     * expand request may end with a save.
     */
    static boolean isLoading(ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);
        return
        	status == PlaylistStatus.LOADING ||
        	status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);
        return
        	status == PlaylistStatus.SAVING ||
        	status == PlaylistStatus.EXPANDING;
    }

    /**
     * Lets other code replace the static playlist that later EXPAND and SAVE requests work on.
     */
    static void setLoadedPlaylist(Playlist playlist) { loadedPlaylist = playlist; }

    /**
     * A null playlist or a null or empty name ends in ERROR_SAVING and an error broadcast without
     * writing anything.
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
        // The saving loader replaces the loader field. onDestroy leaves it alone while the status
        // is SAVING, so a write in progress is not marked cancelled.
        loader = new PlaylistLoader(playlist);
        if (loader == null)
        {
            return;
        }

        try
        {
	        loader.save(this, fileName);
	        setStatus(PlaylistStatus.SAVED);
	    	broadcastSaved(fileName);
		}
        catch (IOException e)
        {
        	e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
    }

	/**
	 * The in-memory value serves the broadcasts, and the persisted copy serves readStatus callers
	 * outside this service.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		storeStatus(STATUS_FIELD_NAME, status);
	}

	private void broadcastSaved(String fileName)
	{
    	Intent intent = new Intent();
		intent.setAction(BCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PARAM_FILENAME, fileName);
        broadcaster.sendBroadcast(intent);
	}

	private void storeStatus(String name, PlaylistStatus status)
	{
    	SharedPreferences preferences =
    		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null)
			{
				prefsEditor.putString(name, status.name());
				// commit writes synchronously on the worker thread, so a readStatus call made
				// after setStatus returns sees the new value.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Receivers tell the failures apart by the STATUS extra, which is the status name at the
	 * moment of the call. fileName and playlistId are added only when they are non-null.
	 */
	private void broadcastError(String fileName, String playlistId)
	{
    	Intent intent = new Intent();
		intent.setAction(BCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_PARAM_STATUS, status.name());
		if (fileName != null)
		{
			intent.putExtra(EXTRA_PARAM_FILENAME, fileName);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlistId);
		}
        broadcaster.sendBroadcast(intent);
	}

	static Playlist getLoadedPlaylist() { return loadedPlaylist; }

	public Audioplayer_1600833262_743ce80b6f_PlaylistManager()
    {
        // IntentService uses this string to name its worker thread.
        super("Audioplayer_1600833262_743ce80b6f_PlaylistManager");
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
    	// Cancellation here applies only to loads and expansions still pending or running. A save
    	// is allowed to finish.
    	if (status != PlaylistStatus.SAVING)
    	{
	    	if (loader != null && (loader.isPending() || loader.isRunning()))
		    {
		    	loader.state = PlaylistLoader.LoaderState.CANCELLED;
		    }
	    }
    	if (expander != null && (expander.isPending() || expander.isRunning()))
	    {
	    	expander.cancel();
	    }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Runs on the worker thread. Requests are queued and handled one at a time, so only one of
        // load, expand or save is active.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
            	// The status is set before the file name is validated, so isLoading reports true
            	// for the whole request.
            	setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(EXTRA_PARAM_FILENAME);
                // When the extra is absent, the maximum age defaults to one day, that is
                // 86,400,000 ms.
                final long maxAgeMillis =
                	intent.getLongExtra(EXTRA_PARAM_MAX_AGE_MILLISECS, 24*60*60*1000L);
                if ( fileName == null || "".equals(fileName) )
                {
                	setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
                // Any cancel signal counts: the flag set by onStartCommand, a loader marked
                // CANCELLED, or an expander left in the field by an earlier expansion. Even a
                // playlist that was read successfully is discarded.
                if (cancelled ||
                	((loader != null) && loader.isCancelled()) ||
                	(expander != null && expander.isCancelled()))
                {
                	setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                	return;
                }
	            else if (playlist != null)
                {
                    if (playlist != null)
                    {
                    	Intent broadcastIntent = new Intent();
                    	broadcastIntent.setAction(BCAST_PLAYLIST_LOADED);
                    	broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    	// The playlist is stored before sendBroadcast, so a receiver that calls
                    	// getLoadedPlaylist sees the new playlist.
                    	loadedPlaylist = playlist;
                    	broadcastIntent.putExtra(EXTRA_PARAM_FILENAME, fileName);
                    	broadcastIntent.putExtra(EXTRA_PARAM_PLAYLIST_ID, playlist.id);
                        broadcaster.sendBroadcast(broadcastIntent);
                    }
                    return;
                }
            	// This is reached when no playlist came back. The STATUS extra carries the reason,
            	// such as STALE, NOT_FOUND or ERROR_LOADING.
            	Intent broadcast = new Intent();
                broadcast.setAction(BCAST_PLAYLIST_NOT_LOADED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_PARAM_STATUS, status.name());
                broadcast.putExtra(EXTRA_PARAM_FILENAME, fileName);
                broadcaster.sendBroadcast(broadcast);
            }
            else if (ACTION_EXPAND.equals(action))
            {
            	setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on whatever a previous load or setLoadedPlaylist left here. With
                // nothing loaded, the request ends as ERROR_EXPANDING.
                final Playlist playlist = loadedPlaylist;
                if (playlist == null)
                {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = playlist.id;
                Playlist expandedPlaylist = null;
                // All four array ids are needed. A missing one defaults to 0, which is not a valid
                // resource id, so getStringArray would throw Resources.NotFoundException.
                final int filesArrayResId =
                	intent.getIntExtra(EXTRA_PARAM_FILES_RES_ID, 0);
                final int titlesArrayResId =
                	intent.getIntExtra(EXTRA_PARAM_TITLES_RES_ID, 0);
                final int descsArrayResId =
                	intent.getIntExtra(EXTRA_PARAM_DESCRIPTIONS_RES_ID, 0);
                final int typesArrayResId =
                	intent.getIntExtra(EXTRA_PARAM_TRACK_TYPES_RES_ID, 0);
                String fileName =
                	intent.getStringExtra(EXTRA_PARAM_FILENAME);
                // A null file name passes the empty-string test. If the save flag is set,
                // savePlaylist then rejects the null name with ERROR_SAVING after the expansion
                // has succeeded.
                final boolean saveAfterToo =
                	(!"".equals(fileName)) &&
                	intent.getBooleanExtra(EXTRA_PARAM_SAVE_AFTER_EXPANDING, false);
                if (cancelled)
                {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else if (playlist != null)
                {
                    Resources resources = getResources();
                    if (resources != null)
                    {
                    	// The expander is stored in the field before expand runs, so a CANCEL
                    	// arriving on the main thread can reach it mid-expansion.
                    	expander = new PlaylistExpander(playlist.id, playlist.name);
                        if (expander != null)
                        {
                            String[] filesArray =
                            	resources.getStringArray(filesArrayResId);
                            String[] titlesArray =
                            	resources.getStringArray(titlesArrayResId);
                            String[] descsArray =
                            	resources.getStringArray(descsArrayResId);
                            String[] typesArray =
                            	resources.getStringArray(typesArrayResId);
                            // Descriptive fields are carried over from the loaded playlist. expand
                            // receives the file, title, description and type arrays in parallel.
                            PlaylistExpander ex = expander;
                            ex.description = playlist.description;
                            ex.imageUrl = playlist.imageUrl;
                            ex.author = playlist.author;
                            ex.genre = playlist.genre;
                            expandedPlaylist = ex.expand(
                            	filesArray, titlesArray, descsArray, typesArray).build();
                        }
                    }
                }
                // This check runs after expand returns, so a cancel that arrived during expansion
                // discards the result.
                if ( expander != null && expander.isCancelled() )
                {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                }
                else if (expandedPlaylist != null)
                {
                	setStatus(PlaylistStatus.EXPANDED);
                	// Receives the expanded playlist. loadedPlaylist is replaced by it just
                	// below.
                	AudioService.onPlaylistExpanded(expandedPlaylist);
                    if (expandedPlaylist != null)
                    {
                    	Intent broadcast = new Intent();
                    	broadcast.setAction(BCAST_PLAYLIST_EXPANDED);
                    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    	// Replacing the static playlist means a later SAVE request writes the
                    	// expanded version.
                    	loadedPlaylist = expandedPlaylist;
                    	broadcast.putExtra(EXTRA_PARAM_PLAYLIST_ID, expandedPlaylist.id);
                        broadcaster.sendBroadcast(broadcast);
                    }
                    // The save runs synchronously on this same worker thread, so the status moves
                    // from EXPANDED to SAVING and then to SAVED or ERROR_SAVING.
                    if (saveAfterToo)
                    {
                    	savePlaylist(expandedPlaylist, fileName);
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
            	// The request saves whatever loadedPlaylist currently holds. A null playlist or
            	// file name ends in ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
                final String fileName =
                	intent.getStringExtra(EXTRA_PARAM_FILENAME);
                savePlaylist(loadedPlaylist, fileName);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand.
                return;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
    	if (intent != null)
    	{
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action))
	        {
	            // The flag is never reset, so for the rest of this instance's life every later
	            // load or expand request ends as cancelled.
	            cancelled = true;
	            if (loader != null)
	            {
	            	loader.state = PlaylistLoader.LoaderState.CANCELLED;
	            }
	            if (expander != null)
	            {
	            	expander.cancel();
	            }
	            // stopSelf ends the service once the current request returns. onDestroy then
	            // cancels any loader or expander still pending or running.
	            stopSelf();
	        }
    	}
        // The CANCEL intent is still passed to the superclass and queued, but onHandleIntent
        // ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
