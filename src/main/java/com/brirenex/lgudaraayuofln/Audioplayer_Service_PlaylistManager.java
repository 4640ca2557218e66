/*
 * Runs playlist load, expand and save jobs one at a time on an IntentService worker thread and
 * reports each outcome as a local broadcast. onHandleIntent picks the job by action, loadPlaylist
 * and savePlaylist wrap a Playlist.PlaylistLoader, and the expand branch builds a new playlist
 * from four string-array resources with a Playlist.PlaylistExpander. Every step goes through
 * setStatus, which keeps the status both in a field and in shared preferences, so the static query
 * methods can read it without a service instance. The static currentPlaylist is shared with
 * callers and replaced when a load or expansion succeeds, while cancel intents act at once in
 * onStartCommand.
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

public class Audioplayer_Service_PlaylistManager extends IntentService
{
	/**
	 * Every action and broadcast name is built from this prefix, so changing it changes the
	 * strings that both senders and receivers must match.
	 */
	public static String getActionPrefix()
	{
		return "com.brirenex.lgudaraayuofln.Audioplayer_1600833120_cc0ddfabde.PlaylistManager.";		
	}
	
	private static final String ACTION_PREFIX = getActionPrefix();

    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	
    public static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	/**
	 * Extras use their own prefix, separate from actions, so renaming one does not rename the
	 * other.
	 */
	public static final String EXTRA_PREFIX = "com.brirenex.lgudaraayuofln.PlaylistManager.";
    
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	/**
	 * Static, so it outlives any service instance; callers set it before ACTION_SAVE or
	 * ACTION_EXPAND, and a successful load or expansion replaces it.
	 */
	private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
	 * writes these fields on the worker thread.
	 */
	private volatile Playlist.PlaylistExpander expander;
	private volatile Playlist.PlaylistLoader loader;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	/**
	 * The prefix minus its trailing dot, used as the shared-preferences file that holds the
	 * persisted status.
	 */
	private static final String PLAYLIST_MANAGER_PREFS = getActionPrefix().substring(0, getActionPrefix().length() - 1);
	private static final String STATUS_SETTING = "STATUS";
	
	
	/**
	 * A maxAge of 0 turns off the age check in loadPlaylist, so any file that reads without error
	 * is accepted.
	 */
	static Intent createLoadIntent(Context context, String fileName)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_Service_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, fileName);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Reads the persisted status; UNKNOWN when no status has ever been stored.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_SETTING))
			status = PlaylistStatus.valueOf(prefs.getString(STATUS_SETTING, PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * These checks read the stored status, so they reflect the last job even after the service has
	 * stopped.
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_Service_PlaylistManager()
	{
		super("Audioplayer_1600833120_cc0ddfabde_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		if (status != PlaylistStatus.SAVING) // must not cancel playlist saving
		{
			// savePlaylist stores its writing loader in this same field, so the SAVING check keeps
			// shutdown from cancelling a save in progress.
			if (loader != null 
					&& (loader.isPending()
					|| loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}
	
	/**
	 * Runs on the main thread as the intent arrives, before it is queued, so a cancel takes effect
	 * while a job is still running in onHandleIntent instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
	    {
	        String action = intent.getAction();
	    	if (ACTION_CANCEL.equals(action))
	        {
	    		cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
	            // Stopping leads to onDestroy, which also cancels a loader or expander that is
	            // still pending or running.
	            stopSelf();
		    }
	    }
	    // The cancel intent is still queued here and later ignored by onHandleIntent.
	    return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
	    {
	        final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action))
	        {
	    		// Status is set before the filename is checked, so a missing name moves LOADING
	    		// straight to ERROR_LOADING.
	    		setStatus(PlaylistStatus.LOADING);
	    		
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	    		Playlist playlist = null;
	    		// Without the extra the limit is 1000*60*60*24 = 86,400,000 ms, one day;
	    		// createLoadIntent always passes 0 instead.
	    		long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
	    		if (filename == null || "".equals(filename))
	    		{
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    			broadcastError(filename, null);
	    			return;
	    		}
	    		playlist = loadPlaylist(filename, maxAge);
	    		// Any of the three cancel signals overrides the load result, so a playlist read
	    		// just before a cancel is not broadcast as loaded.
	    		if (cancelled
	    				|| (loader != null && loader.isCancelled())
	    				|| (expander != null && expander.isCancelled()))
	    		{
	    			setStatus(PlaylistStatus.CANCELLED_LOADING);
	    			broadcastError(filename, null);
	    		}
	    		else
	    		{
		    		// loadPlaylist has already stored the status, which broadcastPlaylistNotLoaded
		    		// passes on.
		    		if (playlist != null)
		    			broadcastPlaylistLoaded(playlist, filename);
		    		else
		    			broadcastPlaylistNotLoaded(filename);
	    		}
	        }
	        else if (ACTION_EXPAND.equals(action))
	        {
	        	setStatus(PlaylistStatus.EXPANDING);
	        	
				// Expansion works from the playlist already in currentPlaylist; with none, the
				// branch ends in ERROR_EXPANDING with no id.
				Playlist playlist = currentPlaylist;
	    		if (playlist != null)
	    		{
	    			String playlistId = playlist.id;
					// Each id must name a string-array resource; 0 is the default when the extra
					// is absent.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		    		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		    		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		    		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		    		String filename = intent.getStringExtra(EXTRA_FILENAME);
		    		// Saving needs the flag and a filename other than empty; a null filename
		    		// passes this test and savePlaylist then reports ERROR_SAVING.
		    		boolean saveAfterExpand = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		    		Playlist newPlaylist = null;
					// A cancel seen before expansion starts skips building entirely.
					if (cancelled)
		    		{
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlist.id);
		        		return;
		    		}
		    		else
		    		{
			    		Resources res = getResources();
			    		if (res != null)
			    		{
		    				expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
				    		if (expander != null)
				    		{
					    		String[] files = res.getStringArray(filesResId);
					    		String[] titles = res.getStringArray(titlesResId);
					    		String[] descriptions = res.getStringArray(descriptionsResId);
					    		String[] trackTypes = res.getStringArray(trackTypesResId);
								// The new playlist keeps the source playlist's path, album, artist
								// and image URL.
								expander.path = playlist.path;
								expander.album = playlist.album;
								expander.artist = playlist.artist;
								expander.imageUrl = playlist.imageUrl;
					    		newPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
				    		}
			    		}
		    		}
		    		if (expander != null && expander.isCancelled()) // expansion was cancelled, so the expanded playlist is neither published nor saved
		    		{
		    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		broadcastError(null, playlistId);
		    		}
		    		else if (newPlaylist != null)
		    		{
			    		setStatus(PlaylistStatus.EXPANDED);
			    		// AudioService receives the expanded playlist. currentPlaylist becomes
			    		// the expanded one inside broadcastPlaylistExpanded.
			    		AudioService.onPlaylistExpanded(newPlaylist);
			    		broadcastPlaylistExpanded(newPlaylist, newPlaylist.id);
			    		// Saving runs after the expanded broadcast, so receivers see EXPANDED
			    		// before the status moves to SAVING.
			    		if (saveAfterExpand)
			    			savePlaylist(newPlaylist, filename);
		    		}
		    		else
					{
		        		setStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistId);
					}
	    		}
	    		else
	    		{
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
	    		}
	        }
	        else if (ACTION_SAVE.equals(action))
	        {
	        	setStatus(PlaylistStatus.SAVING);
	        	// Saves whatever currentPlaylist holds at this moment; if nothing is set, the save
	        	// fails with ERROR_SAVING.
	        	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
	        }
	        else if (ACTION_CANCEL.equals(action))
	        {
	        	// cancelling is handled in onStartCommand()
	        }
	    }
	}
	
	/**
	 * Returns a playlist only when the file was read and is within maxAge. Otherwise it returns
	 * null, with the status left as STALE, NOT_FOUND or ERROR_LOADING, or unchanged on a cancel.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		// Kept in the field so onStartCommand and onDestroy can cancel it during the load.
		loader = new Playlist.PlaylistLoader();
		Playlist playlist = null;
		if (loader != null)
		{
			try
			{
				// Taken before loading, so the age is measured from when the load began.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A loader that was cancelled or failed during load yields no playlist; a failure
				// sets ERROR_LOADING.
				if (loader.isCancelled() || loader.hasFailed())
				{
					if (loader.hasFailed())
						setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before now,
					// the result is STALE; a timestamp later than now gives a negative age, also
					// STALE unless maxAge is 0 or less.
					long age = now - loader.timestamp;
					if (maxAge <= 0 || (age >= 0 && age <= maxAge))
					{
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
					else
					{
						setStatus(PlaylistStatus.STALE);
					}
				}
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
	 * A null playlist or a null or empty filename gives ERROR_SAVING; otherwise the playlist is
	 * written through a loader and SAVED or ERROR_SAVING is broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
		}
		else
		{
    		setStatus(PlaylistStatus.SAVING);
    		
    		// Replacing the loader field lets onDestroy see SAVING and leave this write alone,
    		// while ACTION_CANCEL still sets its state.
    		loader = new Playlist.PlaylistLoader(playlist);
    		if (loader != null)
    		{
    			try
				{
					loader.save(this, filename);
		    		setStatus(PlaylistStatus.SAVED);
		    		broadcastPlaylistSaved(filename);
				}
				catch (IOException e)
				{
					e.printStackTrace();
		    		setStatus(PlaylistStatus.ERROR_SAVING);
		    		broadcastError(filename, null);
				}
    		}
		}		
	}
	
	/**
	 * Every status change passes through here, so the field and the stored copy stay equal.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		saveStatus(STATUS_SETTING, status);
	}
	
	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREFS, Context.MODE_PRIVATE);
		if (prefs != null)
		{
	        SharedPreferences.Editor editor = prefs.edit();
	        if (editor != null)
		    {
		        editor.putString(key, value.name());
		        // commit writes synchronously, so a getStatus call right after sees the new value.
		        editor.commit();
		    }
		}
	}
	
	/**
	 * The current status name goes out as EXTRA_STATUS, which is how receivers tell load, save,
	 * expand and cancel failures apart; filename and id are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        	broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
        	broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistSaved(String filename)
	{
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	    broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistExpanded(Playlist newPlaylist, String id)
	{
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaced before sending, so a receiver that calls getCurrentPlaylist gets the expanded
		// playlist.
		currentPlaylist = newPlaylist;
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
	    broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistLoaded(Playlist playlist, String filename)
	{
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Replaced before sending, so a receiver that calls getCurrentPlaylist gets the playlist
		// just loaded.
		currentPlaylist = playlist;
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
	    broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read from EXTRA_STATUS why nothing was loaded.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	    broadcastManager.sendBroadcast(broadcastIntent);
	}
	
}
