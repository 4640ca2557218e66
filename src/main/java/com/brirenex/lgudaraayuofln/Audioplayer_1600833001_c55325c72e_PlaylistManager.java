/*
 * Loads, expands and saves playlists on an IntentService worker thread and reports each outcome to
 * in-process receivers through local broadcasts. LOAD, EXPAND and SAVE are queued to
 * onHandleIntent and run one at a time, while CANCEL is handled at once in onStartCommand on the
 * main thread by raising a flag and cancelling whichever loader or expander the fields hold. Every
 * status change goes into a volatile field and is also written to private SharedPreferences, so
 * the static readStatus helpers can report progress from any context. The static loadedPlaylist is
 * set by a successful load or expand and read by EXPAND and SAVE, so one of those (or
 * setLoadedPlaylist) must come first.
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

public class Audioplayer_1600833001_c55325c72e_PlaylistManager extends IntentService
{   
	/**
	 * Key under which setStatus stores the status enum name, inside the preferences file named
	 * after ACTION_PREFIX.
	 */
	private static final String STATUS_PREFERENCE_KEY = "STATUS";
	
	/**
	 * Builds the action and broadcast names, and also names the SharedPreferences file used by
	 * saveStatus and readStatus.
	 */
	private static final String ACTION_PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600833001_c55325c72e.PlaylistManager";  
	
	/**
	 * Extra keys use this second prefix, so they never equal an action or broadcast name.
	 */
	private static final String ACTION_PREFIX_PLUGIN = "com.brirenex.lgudaraayuofln.PlaylistManager";

	/**
	 * Only LOAD, EXPAND and SAVE have branches in onHandleIntent; CANCEL is acted on in
	 * onStartCommand.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + ".action.LOAD";
	public static final String ACTION_SAVE = ACTION_PREFIX + ".action.SAVE";
	public static final String ACTION_EXPAND = ACTION_PREFIX + ".action.EXPAND";
	public static final String ACTION_CANCEL = ACTION_PREFIX + ".action.CANCEL";
	
	public static final String EXTRA_FILENAME = ACTION_PREFIX_PLUGIN + ".extra.FILENAME";
	public static final String EXTRA_STATUS = ACTION_PREFIX_PLUGIN + ".extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = ACTION_PREFIX_PLUGIN + ".extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = ACTION_PREFIX_PLUGIN + ".extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = ACTION_PREFIX_PLUGIN + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = ACTION_PREFIX_PLUGIN + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = ACTION_PREFIX_PLUGIN + ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = ACTION_PREFIX_PLUGIN + ".extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = ACTION_PREFIX_PLUGIN + ".extra.MAX_AGE_MILLISECS";

	/**
	 * Every one of these is sent through LocalBroadcastManager, so only receivers in this process
	 * get them.
	 */
	public static final String BROADCAST_ERROR = ACTION_PREFIX + ".broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + ".broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + ".broadcast.PLAYLIST_SAVED";
	
	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and touch these while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loadTask;
	private volatile Playlist.PlaylistExpander expandTask;
	/**
	 * Set only by ACTION_CANCEL and never cleared, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static so the playlist outlives the service instance, which IntentService stops once its
	 * queue is empty.
	 */
	private static Playlist loadedPlaylist;
	
	/**
	 * Assigned in onCreate, which runs before any intent reaches onHandleIntent.
	 */
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1600833001_c55325c72e_PlaylistManager() 
	{
	    // The name given to super is used for the worker thread.
	    super(Audioplayer_1600833001_c55325c72e_PlaylistManager.class.getSimpleName());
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
		// While saving, loadTask wraps the playlist being written, so it is left alone; a running
		// expander is cancelled in every case.
		if(status != PlaylistStatus.SAVING)
		{
			if(loadTask != null && (loadTask.isPending() || loadTask.isRunning()))
			{			
				loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		
		if(expandTask != null && (expandTask.isPending() || expandTask.isRunning()))
		{
			expandTask.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		// The intent can be null when the system restarts the service.
		if(intent != null)
		{
			final String action = intent.getAction();
			
			// Handled here because onHandleIntent takes queued intents one at a time, so a cancel
			// queued behind a long load would only be seen after that load ended.
			if(ACTION_CANCEL.equals(action))
			{
				cancelled = true;

				if(loadTask != null)
				{
					loadTask.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				
				if(expandTask != null)
				{	        		
					expandTask.cancel();
				}

				stopSelf();
			}			
		}
		
		// super still queues every intent, CANCEL included; onHandleIntent matches no branch for
		// CANCEL and does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		if(intent != null)
		{				
			final String action = intent.getAction();
	
			if(ACTION_LOAD.equals(action)) 
			{
				// Persisted before the file is read, so isLoadingOrExpanding is true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);				
				
				// createLoadIntent always sends 0, which loadPlaylist treats as no age limit, so
				// this default only applies when the extra is absent.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000); // one day, by default
				
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if(filename != null && !"".equals(filename))
				{
					final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
										
					// Checked after loadPlaylist returns: a cancel during the load discards any
					// result and replaces the status it set with CANCELLED_LOADING.
					if
					(
						cancelled 						||
						(loadTask != null && loadTask.isCancelled()) 	||
						(expandTask != null && expandTask.isCancelled())
					)
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						
						broadcastError(filename, null);
					}
					else
					{	
						// A null playlist here means the file was stale, missing or failed; the
						// NOT_LOADED broadcast carries that status so receivers can tell which.
						if(playlist != null)
						{							
							broadcastPlaylistLoaded(filename, playlist);
						}
						else
						{
							broadcastPlaylistNotLoaded(filename);
						}
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					
					broadcastError(filename, null);
				}
			}
			else if(ACTION_EXPAND.equals(action))
			{			
				setStatus(PlaylistStatus.EXPANDING);
				
				// Expansion starts from the static loadedPlaylist; without one it ends with
				// ERROR_EXPANDING and an error broadcast carrying no filename or id.
				final Playlist sourcePlaylist = loadedPlaylist;
					
				final String sourcePlaylistId;
				
				int filesResid;
				int titlesResid;
				int descriptionsResid;
				int trackTypesResid;

				boolean saveAfterExpanding = false;
				
				final Playlist playlist;
				
				if(sourcePlaylist != null)
				{
					sourcePlaylistId = sourcePlaylist.id;
										
					filesResid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					titlesResid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);					
					descriptionsResid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);					
					trackTypesResid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);					
									
					final String filename = intent.getStringExtra(EXTRA_FILENAME);					
					
					// An empty filename turns saving off whatever the extra says; a null filename
					// leaves it on, and savePlaylist later rejects it with ERROR_SAVING.
					if(!"".equals(filename))
					{						
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					
					broadcastError(null, null);
					
					return;
				}
									
				// A cancel that arrived before expansion started reports CANCELLED_EXPANDING with
				// the source playlist id.
				if(cancelled)
				{
					playlist = null;
					
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					broadcastError(null, sourcePlaylist.id);
					
					return;
				}
				else
				{	
					if(sourcePlaylist != null)
					{				
						final Resources resources = getResources();
					
						if(resources != null)
						{
							String[] files = null;
							String[] titles = null;
							String[] descriptions = null;
							String[] trackTypes = null;
							
							// Stored in the field before expand runs, so ACTION_CANCEL or
							// onDestroy can cancel it mid-run; the id and name are copied from the
							// source playlist.
							expandTask = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
							
							if(expandTask != null)
							{					
								// The four arrays are read from the resource ids in the intent and
								// passed to expand in this order.
								files = resources.getStringArray(filesResid);
								
								titles = resources.getStringArray(titlesResid);
								
								descriptions = resources.getStringArray(descriptionsResid);
								
								trackTypes = resources.getStringArray(trackTypesResid);
								
								// The remaining metadata is copied from the source so the built
								// playlist keeps it.
								expandTask.description = sourcePlaylist.description;
								expandTask.imageUrl = sourcePlaylist.imageUrl;
								expandTask.author = sourcePlaylist.author;
								expandTask.category = sourcePlaylist.category;
								playlist = expandTask.expand
								(
									files, titles, descriptions, trackTypes
								)
								.
								build();
							}
							else
							{	
								playlist = null;
							}
						}
						else
						{				
							playlist = null;
						}
					}
					else
					{						
						playlist = null;
					}
				}

				// A cancel during expand leaves isCancelled true, so the built playlist is dropped
				// and CANCELLED_EXPANDING reported.
				if(expandTask == null || !expandTask.isCancelled())
				{					
					if(playlist != null)
					{
						// On success AudioService is told first, then the broadcast also makes
						// this playlist the new loadedPlaylist, then the optional save writes it.
						setStatus(PlaylistStatus.EXPANDED);
						
						AudioService.onPlaylistExpanded(playlist);
						
						broadcastPlaylistExpanded(playlist);
						
						if(saveAfterExpanding)
						{
							// Read again from the intent because the earlier local lives only
							// inside the block above.
							final String filename = intent.getStringExtra(EXTRA_FILENAME);
							
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						
						broadcastError(null, sourcePlaylistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					
					broadcastError(null, sourcePlaylistId);
				}
			}
			else if(ACTION_SAVE.equals(action))
			{				
				// Setting SAVING here keeps onDestroy from cancelling the loader during the write.
				setStatus(PlaylistStatus.SAVING);
				
				final String filename = intent.getStringExtra(EXTRA_FILENAME);				
							
				// Saves whatever loadedPlaylist holds now; null leads to ERROR_SAVING.
				savePlaylist(loadedPlaylist, filename);
			}
			
		}
	}
	
	/**
	 * Writes the playlist through a new PlaylistLoader that replaces loadTask. A null playlist or
	 * null or empty filename, and any IOException, end in ERROR_SAVING with an error broadcast;
	 * success sets SAVED and broadcasts the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if(playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			
			loadTask = new Playlist.PlaylistLoader(playlist);
		
			if(loadTask != null)
			{
				try
				{
					loadTask.save(this, filename);
	
					setStatus(PlaylistStatus.SAVED);
					
					broadcastPlaylistSaved(filename);
				}
				catch(IOException e)
				{							
					e.printStackTrace();
	
					setStatus(PlaylistStatus.ERROR_SAVING);
					
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Returns the playlist only if the loader neither failed nor was cancelled and the saved
	 * timestamp is within the age limit; the status becomes FRESH, STALE, ERROR_LOADING or
	 * NOT_FOUND. On a loader-side cancel it returns null and leaves LOADING, for onHandleIntent to
	 * detect.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		loadTask = new Playlist.PlaylistLoader();
		
		if(loadTask == null)
		{
			return playlist;
		}
			
		try
		{				
			// Taken before the load so the time spent reading does not count toward the age.
			final long currentTimeMillis = System.currentTimeMillis();
			
			loadTask.load(this, filename);					
			
			if(!loadTask.isCancelled() && !loadTask.hasFailed())
			{							
				// Example: with the one-day limit 86400000 and a timestamp 90000000 ms old, the
				// age exceeds the limit and the playlist is STALE; a timestamp in the future gives
				// a negative age, which is also STALE.
				final long ageMillisecs = currentTimeMillis - loadTask.timestamp;
				
				// a maximum age of zero or less accepts a playlist of any age
				if(maxAgeMillisecs > 0 && (ageMillisecs < 0 || ageMillisecs > maxAgeMillisecs))
				{							
					setStatus(PlaylistStatus.STALE);
				}
				else
				{		
					// AudioService hears of the playlist before broadcastPlaylistLoaded stores it
					// in loadedPlaylist.
					playlist = loadTask.getPlaylist(this);	
					
					setStatus(PlaylistStatus.FRESH);
					
					AudioService.onPlaylistLoaded(playlist);
				}
			}
			else if(loadTask.hasFailed())
			{
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		catch(FileNotFoundException e)
		{							
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch(IOException e)
		{							
			e.printStackTrace();
			
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return playlist;
	}
	
	/**
	 * Sends the current status name, so callers set the status before calling; filename and id are
	 * added only when not null.
	 */
	private void broadcastError(
			String filename,
			String playlistId
		)
	{
		final Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		
		if(filename != null)
		{
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		
		if(playlistId != null)
		{
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
	
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistLoaded(final String filename, final Playlist playlist)
	{			
		if(playlist != null)
		{					
			final Intent broadcastIntent = new Intent();						
							
			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			// Storing it here is what lets later EXPAND and SAVE intents find a playlist.
			loadedPlaylist = playlist;
			
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}
	
	private void broadcastPlaylistExpanded(final Playlist playlist)
	{			
		if(playlist != null)
		{					
			final Intent broadcastIntent = new Intent();						
							
			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			loadedPlaylist = playlist;
								
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}
	
	private void broadcastPlaylistSaved(final String filename)
	{			
		final Intent broadcastIntent = new Intent();						
		
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	private void broadcastPlaylistNotLoaded(final String filename)
	{			
		final Intent broadcastIntent = new Intent();
		
		broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());			
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Updates the field and writes the name to preferences, so readStatus elsewhere sees each
	 * change.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		
		saveStatus(STATUS_PREFERENCE_KEY, status.name());
	}
	
	private void saveStatus(String key, String value)
	{
		SharedPreferences settings = getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
    	
		if(settings != null)
		{
			SharedPreferences.Editor editor = settings.edit();
			
			if(editor != null)
			{ 
				editor.putString(key, value);
			 
				// commit writes synchronously, so the stored status is updated before the next
				// step on the worker thread.
				editor.commit();
			}
		}
	}
	
	/**
	 * Gives UNKNOWN when no status was ever written; valueOf throws IllegalArgumentException if
	 * the stored name matches no enum constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
        SharedPreferences settings = contextWrapper.getSharedPreferences(ACTION_PREFIX, Context.MODE_PRIVATE);
        
        if(settings != null && settings.contains(STATUS_PREFERENCE_KEY))
        {
            status = PlaylistStatus.valueOf(settings.getString(STATUS_PREFERENCE_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        
        return status;
	}
	
	/**
	 * Reads the persisted status rather than the field, so it works without a service instance and
	 * reflects the last status written even after the service has stopped.
	 */
	static boolean isExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper)
	{
		PlaylistStatus status = readStatus(contextWrapper);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getLoadedPlaylist()
	{
		return loadedPlaylist;
	}
	
	static void setLoadedPlaylist(Playlist playlist)
	{
		loadedPlaylist = playlist;
	}
	
	/**
	 * The trailing dot lets callers match any action or broadcast name by prefix.
	 */
	static public String getActionPrefix()
	{
		return ACTION_PREFIX + ".";
	}
	
	/**
	 * Builds an explicit LOAD intent for this service; the max age of 0 makes loadPlaylist accept
	 * a saved playlist of any age.
	 */
	static Intent createLoadIntent(Context context, String filenameToLoad)
	{
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600833001_c55325c72e_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filenameToLoad);
		
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
	}
}
