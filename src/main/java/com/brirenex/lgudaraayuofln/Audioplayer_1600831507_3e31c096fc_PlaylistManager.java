/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through in-process local broadcasts. Every step records a
 * PlaylistStatus both in a volatile field and in private SharedPreferences, so the static status
 * helpers can read progress from any Context without a service instance. The static
 * currentPlaylist is the shared result: a successful load or expand replaces it just before its
 * broadcast, and SAVE and EXPAND read it. Cancel requests are handled on the main thread in
 * onStartCommand by flagging the active loader or expander, and the worker checks those flags once
 * its load or expand returns.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1600831507_3e31c096fc_PlaylistManager extends IntentService {
	
	// Action to load a playlist
	public static final String ACTION_LOAD		= getActionPrefix() + "action.LOAD";
	
	// Action to expand a playlist
	public static final String ACTION_EXPAND 	= getActionPrefix() + "action.EXPAND";

	// Action to save a playlist
	public static final String ACTION_SAVE 		= getActionPrefix() + "action.SAVE";
	
	// Action to cancel current operation
	public static final String ACTION_CANCEL	= getActionPrefix() + "action.CANCEL";

	// Broadcasts
	public static final String BROADCAST_PLAYLIST_LOADED		= getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED	= getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED		= getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED			= getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_ERROR			= getActionPrefix() + "broadcast.ERROR";
	
	// Extra keys
	public static final String EXTRA_FILENAME 				= "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID			= "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS 				= "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID			= "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID			= "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID	= "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID		= "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS		= "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// SharedPreferences keys
	private static final String PREFS_NAME			= getActionPrefix().substring(0, getActionPrefix().length() - 1);
	private static final String PREFS_STATUS		= "STATUS";

	// Playlist
	private		static Playlist 		currentPlaylist		= null;
	
	/**
	 * Written on the worker thread by setStatus and read in onDestroy on the main thread, hence
	 * volatile; broadcastError and the not-loaded broadcast send its name as EXTRA_STATUS.
	 */
	private		volatile	PlaylistStatus status = PlaylistStatus.UNKNOWN;  // Used to report state (loading/expanding/saving) to client
	
	/**
	 * The loader of the latest load or save, replaced at the start of each; onStartCommand and
	 * onDestroy set its state to CANCELLED from the main thread.
	 */
	private 	volatile	Playlist.PlaylistLoader				playlistFile	= null;
	private 	volatile	Playlist.PlaylistExpander			playlistBuilder	= null;
	
	/**
	 * Set on the main thread by ACTION_CANCEL; the worker reads it after a load and before an
	 * expand.
	 */
	private		volatile	boolean				cancelled	= false;	// To control cancellation from client

	private LocalBroadcastManager broadcastManager;

	/**
	 * Static methods
	 */
		
	public static String getActionPrefix()
	{
		return "com.brirenex.lgudaraayuofln.Audioplayer_1600831507_3e31c096fc.PlaylistManager.";
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context)
	{
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; otherwise the stored string must be a
	 * PlaylistStatus name for valueOf to succeed.
	 */
	static PlaylistStatus getStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences name is the action prefix without its trailing dot, so
		// "...PlaylistManager." becomes "...PlaylistManager"; saveStatus writes to the same name.
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if( prefs != null ) {
			if( prefs.contains(PREFS_STATUS) )
				status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Creates an intent with proper action and parameters to make the service ACTION_LOAD a playlist 
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		// A max age of 0 means no age limit in loadPlaylist, so any file that reads without error
		// counts as FRESH.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600831507_3e31c096fc_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		
		return intent;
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
	 * Instance methods
	 */

	public Audioplayer_1600831507_3e31c096fc_PlaylistManager() {
		super("Audioplayer_1600831507_3e31c096fc_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy()
	{
		// Cancel loading
		if( status != PlaylistStatus.SAVING ) { // Don't cancel SAVE
			// While the status is SAVING, the loader that wraps the playlist being saved is left
			// running; the expander is cancelled whatever the status.
			if( playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()) )
				playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// Cancel expanding
		if( playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning()) )
			playlistBuilder.cancel();
		
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs on the main thread even while onHandleIntent is busy, so
		// cancellation takes effect at once instead of waiting in the intent queue. The cancel
		// intent is still passed to super and queued, but onHandleIntent has no branch for it.
		if( intent != null ) {
			String action = intent.getAction();
			if( ACTION_CANCEL.equals(action) ) {
				cancelled = true;
				if( playlistFile != null )
					playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if( playlistBuilder != null )
					playlistBuilder.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on the single worker thread, one queued intent at a time, so load, expand and save
	 * never overlap within this service.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if( intent == null )
			return;

		final String action = intent.getAction();
		if( ACTION_LOAD.equals(action) ) {
			setStatus(PlaylistStatus.LOADING);
			
			final String filename		= intent.getStringExtra(EXTRA_FILENAME);
			// Without the extra, the limit defaults to 86400000 ms, which is 24 hours.
			final long maxAgeMillis 	= intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			Playlist playlist = null;
			if( filename != null && !"".equals(filename) ) {
				playlist = loadPlaylist(filename, maxAgeMillis);
				// Cancellation is checked before the result, so even a playlist that loadPlaylist
				// returned is reported as CANCELLED_LOADING if a cancel arrived meanwhile.
				if( cancelled || (playlistFile != null && playlistFile.isCancelled())
						      || (playlistBuilder != null && playlistBuilder.isCancelled()) ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
				else if( playlist != null )
					broadcastPlaylistLoaded(filename, playlist);
				else
				{
					// This broadcast carries whatever status loadPlaylist left, such as NOT_FOUND,
					// STALE or ERROR_LOADING.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS, status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
			}
			else
			{
				// A null or empty filename is rejected before any file access.
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
			}
		}
		else if( ACTION_EXPAND.equals(action) ) {
			setStatus(PlaylistStatus.EXPANDING);
			
			// Captures the shared playlist once, so a later setCurrentPlaylist cannot change it
			// midway through the expand.
			final Playlist playlist		= currentPlaylist;
			if( playlist == null ) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			
			final String playlistId		= playlist.id;
			// Each resource id defaults to 0 when its extra is missing; the four string arrays
			// read from these ids are passed together to expand.
			final int	 filesResId		= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int	 titlesResId	= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int	 descResId		= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int	 typesResId		= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename		= intent.getStringExtra(EXTRA_FILENAME);
			// Saving afterwards needs the extra set to true and a filename that is not empty; a
			// null filename passes this test and savePlaylist then reports ERROR_SAVING.
			final boolean saveAfter		= !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			Playlist newPlaylist = null;
			if( cancelled ) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
				return;
			}
			else if( playlist != null ) {
				final Resources res = getResources();
				if( res != null ) {
					playlistBuilder = new Playlist.PlaylistExpander(playlist.id, playlist.name);
					if( playlistBuilder != null ) {
						String[] filenames	 = res.getStringArray(filesResId);
						String[] titles	 	 = res.getStringArray(titlesResId);
						String[] descriptions= res.getStringArray(descResId);
						String[] types		 = res.getStringArray(typesResId);
						
						playlistBuilder.description	= playlist.description;
						playlistBuilder.copyright	= playlist.copyright;
						playlistBuilder.author		= playlist.author;
						playlistBuilder.imageUrl	= playlist.imageUrl;
						newPlaylist = playlistBuilder.expand(filenames, titles, descriptions, types).build();
					}
				}
			}
			// A cancelled expander takes precedence over any playlist it built.
			if( playlistBuilder != null && playlistBuilder.isCancelled() ) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, playlistId);
			}
			else if( newPlaylist != null ) {
				setStatus(PlaylistStatus.EXPANDED);
				// The expanded playlist is handed over before the broadcast makes it
				// currentPlaylist.
				AudioService.onPlaylistExpanded(newPlaylist);
				broadcastPlaylistExpanded(newPlaylist);
				// The save runs after the broadcast, so the playlist being saved is already the
				// current one.
				if( saveAfter )
					savePlaylist(newPlaylist, filename);
			}
			else
			{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, playlistId);
			}
		}
		else if ( ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Saves whatever currentPlaylist holds; if it is null, savePlaylist reports
			// ERROR_SAVING.
			savePlaylist( currentPlaylist, filename );
		}
	}

	/**
	 * Returns a playlist only when the file loads without error or cancellation and is fresh
	 * enough; every other outcome returns null, with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist playlist = null;
		playlistFile = new Playlist.PlaylistLoader();
		if( playlistFile != null) {
			try {
				// Taken before loading, so the age is measured from the start of the request.
				long timeFileChecked = System.currentTimeMillis();
				playlistFile.load(this, filename);
				
				boolean cancelled = playlistFile.isCancelled();
				boolean error = playlistFile.hasFailed();
				if( !cancelled && !error ) {
					long fileAgeMillis = timeFileChecked - playlistFile.timestamp;
					// Example: a file stamped 3600000 ms before the check, with the default
					// 86400000 ms limit, is FRESH; one stamped 90000000 ms before is STALE. A
					// timestamp later than the check gives a negative age, which is STALE unless
					// maxAgeMillis is 0 or less.
					if( maxAgeMillis <= 0 || (fileAgeMillis >= 0 && fileAgeMillis <= maxAgeMillis) ) {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Only a fresh playlist is passed to AudioService. On cancel, null is
						// returned and the status is left as it was.
						AudioService.onPlaylistLoaded(playlist);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if( error )
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch( FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch( IOException e ) { 
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end as ERROR_SAVING with an
	 * error broadcast; SAVED and the saved broadcast follow only a save call that returned
	 * normally.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		boolean saved = false;
		if( playlist != null && filename != null && !"".equals(filename) ) {
			setStatus(PlaylistStatus.SAVING);
			// Storing the wrapping loader in playlistFile puts it where onDestroy looks, and
			// onDestroy spares it while the status is SAVING.
			playlistFile = new Playlist.PlaylistLoader(playlist);
			if( playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					saved = true;
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				}
				catch( IOException e) {
					e.printStackTrace();
				}
			}
		}
		if( !saved ) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the in-memory status that the broadcasts report, and persists it so getStatus can
	 * read it from any Context.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		status = newStatus;
		saveStatus(PREFS_STATUS, newStatus);
	}

	private void saveStatus(String key, PlaylistStatus value)
	{
		SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if( preferences != null ) {
			SharedPreferences.Editor editor = preferences.edit();
			if( editor != null ) {
				editor.putString(key, value.name());
				// commit writes synchronously, so getStatus sees the new value once setStatus
				// returns.
				editor.commit();
			}
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		if( playlist != null ) {
			// Notify broadcast receivers that a new playlist has been loaded
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// The shared playlist is set before sending, so a receiver that calls
			// getCurrentPlaylist gets the new one.
			Audioplayer_1600831507_3e31c096fc_PlaylistManager.setCurrentPlaylist(playlist);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistExpanded(Playlist playlist)
	{
		if( playlist != null ) {
			// Notify broadcast receivers that the current playlist has been expanded into a new playlist
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// As with loading, currentPlaylist is replaced before receivers are notified.
			Audioplayer_1600831507_3e31c096fc_PlaylistManager.setCurrentPlaylist(playlist);
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}

	private void broadcastPlaylistSaved(String filename)
	{
		// Notify broadcast receivers that the (new) playlist has been saved to file
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String filename, String playlistId)
	{
		// Notify broadcast receivers that an operation failed or was cancelled
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status set just before the call, which tells receivers whether the operation
		// failed or was cancelled, and at which stage.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if( filename != null )
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if( playlistId != null )
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

}
