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
 * An {@link IntentService} that loads, expands and saves playlists on a separate
 * handler thread and reports the results with local broadcasts.
 */
public class Audioplayer_1600836223_397a335409_PlaylistManager extends IntentService {

	/**
	 * Each request is dispatched by exact equals on these action strings, in onHandleIntent and in
	 * onStartCommand for CANCEL.
	 */
	private static final String ACTION_LOAD = "com.brirenex.lgudaraayuofln.Audioplayer_1600836223_397a335409.PlaylistManager.action.LOAD"; 
	private static final String ACTION_SAVE = "com.brirenex.lgudaraayuofln.Audioplayer_1600836223_397a335409.PlaylistManager.action.SAVE";
	private static final String ACTION_EXPAND = "com.brirenex.lgudaraayuofln.Audioplayer_1600836223_397a335409.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.brirenex.lgudaraayuofln.Audioplayer_1600836223_397a335409.PlaylistManager.action.CANCEL";
	
	private static final String BASE_PREFIX =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836223_397a335409.PlaylistManager.";
	
	/** Name of the SharedPreferences file holding the last status */
	private static final String PREFERENCES_NAME =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836223_397a335409.PlaylistManager";
	
	/** Intent extras use a shorter prefix than actions and broadcasts */
	private static final String EXTRA_PREFIX =
			"com.brirenex.lgudaraayuofln.PlaylistManager.";
	
	private static final String EXTRA_FILENAME =	
			EXTRA_PREFIX +
			"extra.FILENAME";
	private static final String EXTRA_FILES_RES_ID =
			EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_MAX_AGE_MILLISECS =
			EXTRA_PREFIX +
			"extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_PLAYLIST_ID =
			EXTRA_PREFIX +
			"extra.PLAYLIST_ID";
	private static final String EXTRA_STATUS =
			EXTRA_PREFIX +
			"extra.STATUS";
	
	/**
	 * Broadcasts go through LocalBroadcastManager, so only receivers in this process registered
	 * with it get them. Each one carries CATEGORY_DEFAULT.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED =
			BASE_PREFIX + "broadcast.PLAYLIST_LOADED"; 
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			BASE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			BASE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			BASE_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
			BASE_PREFIX + "broadcast.ERROR";
	

	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms. The long literals keep the product in long arithmetic.
	 */
	private static final long DAY_MILLISECONDS = 1000L * 60L * 60L * 24L;
	
	/**
	 * Static, so it is shared by every instance of the service and by callers of
	 * getCurrentPlaylist. It is replaced only after a successful load or expand.
	 */
	private static Playlist currentPlaylist = null;
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	
	/**
	 * Set by a CANCEL request in onStartCommand on the main thread and read by onHandleIntent on
	 * the worker thread. Volatile makes the write visible there.
	 */
	private volatile boolean cancelled;
	
	/** PlaylistStatus of last operation */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Convenience method to create Intent to load a Playlist file asynchronously.
	 * The file is loaded regardless of its age.
	 * @param context
	 * @param filename the name of the playlist file to load.
	 * (This is just the filename, or relative pathname.) 
	 * @return
	 */
	static Intent createLoadIntent(Context context, String filename) {
		// Explicit intent aimed at this service. The action picks the branch in onHandleIntent.
		Intent intent = new Intent(ACTION_LOAD, null,
				context, Audioplayer_1600836223_397a335409_PlaylistManager.class); 
		intent.putExtra(EXTRA_FILENAME, filename);
		// No maximum age: load the Playlist from the file however old it is
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Load playlist from a file.
	 * @param filename
	 * @param maxAgeMillisecs if greater than 0 playlists more than this
	 * many milliseconds old aren't considered to be valid unless and until
	 * successfully refreshed.
	 * @return valid playlist or {@code null} if failed to load playlist or
	 * loaded playlist more than {@code maxAgeMillisecs} old 
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader == null) {
			return null;
		}
		try {		
			// Taken before the load starts, so the time spent loading is not added to the
			// playlist's age.
			long currentMillisecs = System.currentTimeMillis();
						
			playlistLoader.load(this, filename);
			
			// Returns null. A failure sets ERROR_LOADING; after a cancel the caller's status,
			// LOADING, stays until onHandleIntent decides what to report.
			if (playlistLoader.isCancelled()
					|| playlistLoader.hasFailed()) {
				// Loader got cancelled or failed before it finished
				if (playlistLoader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			
			long ageMillisecs = currentMillisecs - playlistLoader.timestamp;
			// A negative age means a file timestamp later than now; it counts as stale as well.
			// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before the start, the
			// playlist is STALE.
			if (maxAgeMillisecs > 0L
					&& (ageMillisecs < 0L || ageMillisecs > maxAgeMillisecs)) {
				// Playlist from file is too old.
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			
			playlist = playlistLoader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			
			// AudioService is told only about a fresh playlist, never a stale or failed one.
			AudioService.onPlaylistLoaded(playlist);
		} catch (FileNotFoundException e) {
			// Playlist isn't saved yet.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		// Null on not found, I/O error or stale. The status records which of these happened.
		return playlist;
	}
	
	/**
	 * Read last known PlaylistStatus from SharedPreferences
	 * @return status 
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// The status is read from preferences rather than the instance field, so these static
		// checks work without a reference to the running service.
		SharedPreferences preferences = contextWrapper.getSharedPreferences(
				PREFERENCES_NAME,
				contextWrapper.MODE_PRIVATE);
		if (preferences != null) {
			String statusName =
					preferences.contains("STATUS")
							? preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name())
							: PlaylistStatus.UNKNOWN.name();
			// valueOf throws IllegalArgumentException if the stored text does not name a
			// PlaylistStatus constant.
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}


	/**
	 * Prefix shared by the action and broadcast names, for building matching filters elsewhere.
	 */
	public static String getBasePrefix() {
		return BASE_PREFIX;
	}


	/**
	 * Save playlist to a file.
	 * @param playlist playlist to save
	 * @param filename name of the file to save to
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or an empty or null filename gives ERROR_SAVING and an error broadcast
		// without a playlist id.
		if (playlist == null
				|| filename == null
				|| "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, (String) null);
			return;
		}
		
		// While status is SAVING, onDestroy leaves the loader running, so the save is not cut
		// short.
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) {
			return;
		}
		try {		
			playlistLoader.save(this, filename);
			
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, (String) null);
		}
	}

	/**
	 * The status is kept in the volatile field used by the broadcasts and persisted under
	 * "STATUS". That key must match the one readStatus reads.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences preferences = getSharedPreferences(
				PREFERENCES_NAME,
				this.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously on this worker thread, so the value is stored before
				// the next step runs.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcast where playlist was saved to.
	 * @param filename where playlist was saved.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME,
				filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Broadcast the current PlaylistStatus and other info, like playlist that caused of the error
	 * @param filename related to error. May be {@code null}.
	 * @param playlistId playlist id related to error. May be {@code null}.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The enum name is sent, so receivers can turn it back into a PlaylistStatus with valueOf.
		intent.putExtra(EXTRA_STATUS,
				status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME,
					filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID,
					playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	
	/**
	 * Get the playlist most recently loaded, expanded or set.
	 * @return current playlist, may be {@code null}
	 */
	static Playlist getCurrentPlaylist() {
		
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	
	}


	/**
	 * Is the last known status EXPANDING?
	 * @param contextWrapper
	 * @return {@code true} if the playlist is being expanded
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Is the last known status LOADING or EXPANDING?
	 * @param contextWrapper
	 * @return {@code true} if the playlist is being loaded or expanded
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.LOADING
				|| playlistStatus == PlaylistStatus.EXPANDING);
	}

	/**
	 * Is the last known status SAVING or EXPANDING?
	 * @param contextWrapper
	 * @return {@code true} if the playlist is being saved or expanded
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.SAVING
				|| playlistStatus == PlaylistStatus.EXPANDING);
	}

	public Audioplayer_1600836223_397a335409_PlaylistManager() {
        super("Audioplayer_1600836223_397a335409_PlaylistManager");
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast helper depends on this being set before any intent is handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Pending or running loads and expansions are cancelled on destroy, but a save in progress
		// is not.
		if (status != PlaylistStatus.SAVING
				&& playlistLoader != null
				&& (playlistLoader.isPending()
						|| playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistExpander != null
				&& (playlistExpander.isPending()
						|| playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}
	
    /**
     * Handles requests
     * @param intent the request
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	// Request to load a playlist from a file
            	setStatus(PlaylistStatus.LOADING);
            	
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// Without the extra, the maximum age defaults to one day. createLoadIntent passes
            	// 0L, which turns the age check off.
            	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DAY_MILLISECONDS);
            	if (filename == null
            			|| "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, (String) null);
					return;
				}
            	Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
        		// Cancellation wins over the result: a playlist loaded just before a cancel is
        		// discarded and CANCELLED_LOADING is broadcast. An expander left from an earlier
        		// EXPAND also counts.
        		if (cancelled
        				||
        				(playlistLoader != null
        				&& playlistLoader.isCancelled())
        				||
        				(playlistExpander != null
        				&& playlistExpander.isCancelled()) ) {
        			// PlaylistLoader or PlaylistExpander got cancelled before it finished.
        			setStatus(PlaylistStatus.CANCELLED_LOADING);
        			broadcastError(filename, (String) null);
        		} else if (playlist != null) {
        			if (playlist != null) {
        				Intent broadcastIntent = new Intent();
        				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
        				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        				// currentPlaylist changes only here, on a successful load.
        				currentPlaylist = playlist;
        				broadcastIntent.putExtra(EXTRA_FILENAME,
        						filename);
        				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
        						playlist.id);
        				broadcastManager.sendBroadcast(broadcastIntent);
        			}
        			return;
        		} else {
					// Broadcast that playlist failed to load
        			Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_STATUS,
							status.name());
					broadcastIntent.putExtra(EXTRA_FILENAME,
							filename);
					broadcastManager.sendBroadcast(broadcastIntent);
	        		return;
        		}
            } else if (ACTION_EXPAND.equals(action)) {
            	// Request to expand the current playlist with tracks from resource arrays
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	Playlist playlist = null;
            	Playlist toExpand = this.currentPlaylist;
            	// Checked before any extras are read. With no playlist loaded there is nothing to
            	// expand.
            	if (toExpand == null) {
            		// Nothing to expand
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError((String) null, (String) null);
            		return;
            	}
            	// Kept so the error broadcasts below can name the playlist.
            	String playlistId = toExpand.id;
            
            	Resources resources = null;
            	
            	// Missing extras give resource id 0, for which getStringArray throws
            	// Resources.NotFoundException.
            	int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Whether or not to save playlist after expanding
				boolean save =
						!"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            	if (cancelled) {
            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError((String) null, toExpand.id);
            		return;
            	} else if (toExpand != null
            			&& (resources = getResources()) != null) {
					// The expander takes the current playlist's id and title, and the fields
					// copied below, so the expanded playlist keeps its identity.
					playlistExpander = new Playlist.PlaylistExpander(
							toExpand.id, toExpand.name);
            		if (playlistExpander != null) {
            			String[] files = resources.getStringArray(filesId);
            			String[] titles = resources.getStringArray(titlesId);
            			String[] descriptions = resources.getStringArray(descriptionsId);
            			String[] trackTypes = resources.getStringArray(trackTypesId);
            			
            			// Initialize PlaylistExpander to expand the given list of filenames in the
            			// context of the existing playlist 
            			playlistExpander.author = toExpand.author;  
            			playlistExpander.imageUrl = toExpand.imageUrl;
            			playlistExpander.description = toExpand.description;
            			playlistExpander.link = toExpand.link;
            			
            			playlist = playlistExpander.expand(
            					files,
            					titles, descriptions, trackTypes).build();
            		}
            	}
				// A cancelled expander takes priority over whatever playlist it produced.
				if (playlistExpander != null
						&& playlistExpander.isCancelled()) {
					// PlaylistExpander got cancelled before it finished.
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            	broadcastError((String) null, playlistId);
				} else if (playlist == null) {
					// Expansion failed
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError((String) null, playlistId);
				} else {
					setStatus(PlaylistStatus.EXPANDED);
          			AudioService.onPlaylistExpanded(playlist);
	        		if (playlist != null) {
	        			Intent broadcastIntent = new Intent();
	        			broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
	        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	        			currentPlaylist = playlist;
	        			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID,
	        					playlist.id);
	        			broadcastManager.sendBroadcast(broadcastIntent);
	        		}
					// Saving starts only after the EXPANDED broadcast. Status then moves on to
					// SAVING, then SAVED or ERROR_SAVING.
					if (save) {
						// Playlist expansion successful. Save playlist
						savePlaylist(playlist, filename);
					}
				}
				return;
            } else if (ACTION_SAVE.equals(action)) {
            	// Request to save currentPlaylist
            	setStatus(PlaylistStatus.SAVING);

            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
            	// Cancel requests are handled in onStartCommand
            }
        }
    }

    /**
	 * Handles cancel requests
	 * 
     * @param intent the request
     * @param flags
     * @param startId
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread, so a cancel takes effect while another
            // request is still running in onHandleIntent.
            if (ACTION_CANCEL.equals(action)) {
            	// Request to cancel a PlaylistLoader or PlaylistExpander
    			cancelled = true;
    			if (playlistLoader != null) {
    				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    			}
    			if (playlistExpander != null) {
    				playlistExpander.cancel();
    			}
    			// Stopping the service runs onDestroy, which cancels any running loader or
    			// expander.
    			this.stopSelf();
            }
		}
		// The CANCEL intent is still queued and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
