package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL is
 * handled in onStartCommand on the main thread, so it does not wait behind queued work. Each
 * status change is also stored in SharedPreferences, where the static helpers can read it.
 */
public class Audioplayer_1600838302_66b8231ec8_PlaylistManager extends IntentService {
	
	// prefix for intent actions
	private static final String PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600838302_66b8231ec8.PlaylistManager.";
	
	// name of the SharedPreferences file holding the status
	private static final String PREFS_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600838302_66b8231ec8.PlaylistManager";
	/**
	 * setStatus stores the enum name under this key and readStatus parses it back with valueOf.
	 * Renaming a PlaylistStatus constant makes an older stored value throw
	 * IllegalArgumentException.
	 */
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * CANCEL_ACTION has no branch in onHandleIntent. It only takes effect in onStartCommand.
	 */
	private static final String LOAD_ACTION = PREFIX + "action.LOAD";
	private static final String EXPAND_ACTION = PREFIX + "action.EXPAND";
	private static final String SAVE_ACTION = PREFIX + "action.SAVE";
	private static final String CANCEL_ACTION = PREFIX + "action.CANCEL";
	
	private static final String PLAYLIST_LOADED_ACTION = PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED_ACTION = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED_ACTION = PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED_ACTION = PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String PLAYLIST_ERROR_ACTION = PREFIX + "broadcast.ERROR";
	
	// prefix for intent extras
	private static final String EXTRA_PREFIX = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.";
	/**
	 * Incoming intents and outgoing broadcasts use the same extra keys, so receivers read the
	 * filename, id and status under these names.
	 */
	private static final String PLAYLIST_FILENAME_EXTRA = EXTRA_PREFIX + "FILENAME";
	private static final String PLAYLIST_MAX_AGE_EXTRA = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String PLAYLIST_STATUS_EXTRA = EXTRA_PREFIX + "STATUS";
	private static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String SAVE_AFTER_EXPANDING_EXTRA = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	// maximum playlist age used when the load intent has no age extra (one day)
	private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLISECS = 86400000L;
	
	// the playlist of the last successful load or expand operation
	private static Playlist currentPlaylist = null;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because onStartCommand and onDestroy cancel these from the main thread while
	 * onHandleIntent uses them on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	private volatile boolean cancelled;
	// status will change frequently and has to be accessed from different threads
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audioplayer_1600838302_66b8231ec8_PlaylistManager() {		
		// Name given to the worker thread.
		super("Audioplayer_1600838302_66b8231ec8_PlaylistManager");
	}
	
	public static String getPrefix() {
		return PREFIX;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);		
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can pass a null intent to onStartCommand.
		if(intent != null) {
			String action = intent.getAction();			
			if(CANCEL_ACTION.equals(action)) {
				// cancel current operation without waiting for the work queue to be clear
				cancelled = true;
				// The loader is cancelled through its state field. loadPlaylist checks
				// isCancelled() after readHeader returns.
				if(loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if(expander != null) expander.cancel();
				stopSelf();
			}
		}
		// The CANCEL intent is still queued. onHandleIntent matches no branch for it and does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// don't cancel while saving
		if(status != PlaylistStatus.SAVING && loader != null
				&& (loader.isPending() || loader.isRunning())) {
			// savePlaylist reuses the loader field for writing, which is why the SAVING status is
			// excluded from this cancel.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}		
		// expander will be null if not needed
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if(intent != null) {
			String action = intent.getAction();
			if(LOAD_ACTION.equals(action)) {
				// start loading
				setStatus(PlaylistStatus.LOADING);
				
				// do the work
				String loadPlaylistFilename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
				// A zero or negative age turns off the age check, and createLoadIntent passes 0. A
				// missing extra means one day.
				long maxAge = intent.getLongExtra(PLAYLIST_MAX_AGE_EXTRA, DEFAULT_MAX_PLAYLIST_AGE_MILLISECS);
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if(loadPlaylistFilename != null && !"".equals(loadPlaylistFilename)) {			
					Playlist loadedPlaylist = loadPlaylist(loadPlaylistFilename, maxAge);
					
		    		// A cancel during loading is only noticed after loadPlaylist returns.
		    		// CANCELLED_LOADING then replaces whatever status loadPlaylist set.
		    		if(!cancelled && (loader == null || !loader.isCancelled())
		    				&& (expander == null || !expander.isCancelled())) {
		    			// A null result means STALE, NOT_FOUND or ERROR_LOADING. The status is
		    			// sent as an extra.
		    			if(loadedPlaylist != null) {
		    				if(loadedPlaylist != null) {
		    					// loading finished successfully without errors
		    					Intent broadcast = new Intent();
		    					// currentPlaylist is replaced before the broadcast goes out, so
		    					// receivers calling getCurrentPlaylist see the loaded list.
		    					broadcast.setAction(PLAYLIST_LOADED_ACTION);
		    					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    					
		    					// set current playlist
		    					setCurrentPlaylist(loadedPlaylist);
		    					
		    					broadcast.putExtra(PLAYLIST_FILENAME_EXTRA, loadPlaylistFilename);
		    					broadcast.putExtra(PLAYLIST_ID_EXTRA, loadedPlaylist.id);
		    					
		    					// send broadcast only to our application
		    					broadcastManager.sendBroadcast(broadcast);
		    				}
		    			} else {
		    				// status has already been set by loadPlaylist()
		    				Intent broadcast = new Intent();
			    	        broadcast.setAction(PLAYLIST_NOT_LOADED_ACTION);
			    	        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			    	        broadcast.putExtra(PLAYLIST_STATUS_EXTRA, status.name());
			    	        broadcast.putExtra(PLAYLIST_FILENAME_EXTRA, loadPlaylistFilename);
			    	        
			    	        // send broadcast only to our application
			    	        broadcastManager.sendBroadcast(broadcast);
		    			}
		    		} else {
		    			setStatus(PlaylistStatus.CANCELLED_LOADING);
		    			broadcastError(loadPlaylistFilename, null);
		    		}
				} else {
					// filename is not valid
					setStatus(PlaylistStatus.ERROR_LOADING);
					// send error broadcast
					broadcastError(loadPlaylistFilename, null);					
				}
			} else {
				if(EXPAND_ACTION.equals(action)) {
					setStatus(PlaylistStatus.EXPANDING);
					// The static field is copied once, so a concurrent setCurrentPlaylist cannot
					// swap the input halfway through the expansion.
					Playlist originalPlaylist = currentPlaylist;
					if(originalPlaylist != null) {
						String originalPlaylistId = originalPlaylist.id;
						
						// read intent extras
						int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
						// Each resource id defaults to 0 when its extra is missing. getStringArray
						// throws Resources.NotFoundException for 0, so all four extras are
						// required.
						int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
						int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
						int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
						
						String savePlaylistFilename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
						// A null filename passes this check. savePlaylist then rejects it and
						// reports ERROR_SAVING.
						boolean autoSavePlaylist = 
								!"".equals(savePlaylistFilename) 
								&& intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
						
						Playlist expandedPlaylist = null;
						
						// A cancel that arrived before this point is reported without building an
						// expander.
						if(cancelled) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, originalPlaylist.id);
							return;
						} else if(originalPlaylist != null) {
							Resources res = getResources();
							if(res != null) {
								// A new expander is created for each request, so CANCEL and
								// onDestroy reach the current one.
								expander = new Playlist.PlaylistExpander(originalPlaylist.id, originalPlaylist.name);
								// do the work
								if(expander != null) {
									String[] files = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									// The expansion reuses the original playlist's size settings.
									expander.trackSeedSize = originalPlaylist.trackSeedSize;
									expander.artistExpansionSize = originalPlaylist.artistExpansionSize;
									expander.artistSeedSize = originalPlaylist.artistSeedSize;
									expander.tracksToAddThreshold = originalPlaylist.tracksToAddThreshold;
									expandedPlaylist = 
										expander
										.expand(
												files,
												titles,
												descriptions,
												trackTypes)
										.build();
								}								
							}
						}					
						
						// the expansion may have been cancelled, may be complete or may have failed
						if(expander != null && expander.isCancelled()) {
							// Cancellation is checked before the result, so a cancelled expansion
							// is reported as cancelled even if expand() returned a playlist.
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, originalPlaylistId);
						} else {
							if(expandedPlaylist != null) {
								setStatus(PlaylistStatus.EXPANDED);	
								// AudioService is notified with the expanded playlist before
								// currentPlaylist is replaced below.
								AudioService.onPlaylistExpanded(expandedPlaylist);
								
								// send success broadcast
								if(expandedPlaylist != null) {
									// currentPlaylist is set before the broadcast is sent.
									Intent broadcast = new Intent();
		    	        					broadcast.setAction(PLAYLIST_EXPANDED_ACTION);
		    	        					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    	        					
		    	        					// set current playlist
		    	        					setCurrentPlaylist(expandedPlaylist);
		    	        					
		    	        					broadcast.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);
		    	        					
		    	        					// send broadcast only to our application
		    	        					broadcastManager.sendBroadcast(broadcast);
								}
						        
						        // The save runs after the EXPANDED broadcast. It moves the status
						        // to SAVING, then to SAVED or ERROR_SAVING, and sends its own
						        // broadcast.
						        if(autoSavePlaylist) {
						        	savePlaylist(expandedPlaylist, savePlaylistFilename);
						        }	
							} else {
								// error expanding playlist
								setStatus(PlaylistStatus.ERROR_EXPANDING);
				    			broadcastError(null, originalPlaylistId);
							}		                
						}
					} else {
						// no playlist to expand
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						// Reached when no load or expand has succeeded in this process.
						broadcastError(null, null);
					}
				} else {
					if(SAVE_ACTION.equals(action)) {
						// A null currentPlaylist ends in ERROR_SAVING.
						setStatus(PlaylistStatus.SAVING);
						
						// do the work
						String savePlaylistFilename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
						// savePlaylist() broadcasts error if any
						savePlaylist(currentPlaylist, savePlaylistFilename);
					}
				}
			}		
		}
	}
	
	/**
	 * Returns true if the stored service status is EXPANDING.
	 * @param contextPw the ContextWrapper where the action was started
	 */
	static boolean isExpanding(ContextWrapper contextPw) {
		// Reads the stored status, so it works without a running service instance. A status
		// written before the process ended is still returned.
		return readStatus(contextPw) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the stored service status is LOADING or EXPANDING.
	 * @param contextPw the ContextWrapper where the action was started
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextPw) {
		PlaylistStatus status = readStatus(contextPw);
		return
			status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Returns true if the stored service status is SAVING or EXPANDING.
	 * @param contextPw the ContextWrapper where the action was started
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextPw) {
		PlaylistStatus status = readStatus(contextPw);
		return
			status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}	
	
	/**
	 * Reads the status of the last operation from SharedPreferences.
	 * @param contextPw the ContextWrapper where the action was started
	 */
	static PlaylistStatus readStatus(ContextWrapper contextPw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = contextPw.getSharedPreferences(
				PREFS_NAME, 
				Context.MODE_PRIVATE);
    	// A missing key yields UNKNOWN.
    	if(prefs != null && prefs.contains(STATUS_KEY)) {
    		status = PlaylistStatus.valueOf(
    				prefs.getString(
    						STATUS_KEY, 
    						PlaylistStatus.UNKNOWN.name()));
    	}
    	return status;
	}	
	
	/**
	 * Prepares an Intent to make this class load a Playlist
	 * regardless of its age.
	 * @param context the Context from which the action was started
	 * @param playlistFilename the filename of the playlist to load
	 */
	static Intent createLoadIntent(Context context, String playlistFilename) {
		Intent intent = new Intent(LOAD_ACTION, null, context, Audioplayer_1600838302_66b8231ec8_PlaylistManager.class);
		intent.putExtra(PLAYLIST_FILENAME_EXTRA, playlistFilename);
		// 0 turns off the age check in loadPlaylist.
		intent.putExtra(PLAYLIST_MAX_AGE_EXTRA, 0L);
		return intent;
	}	
	
	/**
	 * Loads the playlist from the given file and sets the status.
	 * Returns null if the playlist could not be loaded, was cancelled
	 * or is older than maxAgeMillis (when maxAgeMillis is positive).
	 */
	private Playlist loadPlaylist(String playlistFilename, long maxAgeMillis) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if(loader != null) {
			try {
	    		// The time is taken before the header is read, so age is measured from the start
	    		// of the load.
	    		long loadingStartTime = System.currentTimeMillis();
	    		loader.load(this, playlistFilename);			
    			// continue loading only if not interrupted!
	    		if(!loader.isCancelled() && !loader.hasFailed()) {
	    			// Example: with a limit of 86,400,000 ms and savedAt 25 h ago, the age is
	    			// 90,000,000 ms, so the result is STALE. A savedAt in the future gives a
	    			// negative age, which is also STALE.
	    			long playlistAgeMillis = loadingStartTime - loader.timestamp;
	    			if(maxAgeMillis > 0 && (playlistAgeMillis < 0 || playlistAgeMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
		    			// FRESH is set only after readPlaylist returns. An IOException thrown here
		    			// ends in ERROR_LOADING.
		    			playlist = loader.getPlaylist(this);
		    			setStatus(PlaylistStatus.FRESH);
		    			AudioService.onPlaylistLoaded(playlist);
					}
	    		} else if(loader.hasFailed()) {
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    		}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so this catch must stay
				// first.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}			
		return playlist;		
	}
	
	/**
	 * Saves the playlist to the given file, sets the status and
	 * broadcasts the result.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		// start saving
		if(playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
			// Set again because an auto-save from EXPAND arrives here with the status at EXPANDED.
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if(loader == null) return;
			
			// try saving the playlist
			try {
				loader.save(this, playlistFilename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(playlistFilename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
				// error broadcast at the end
			}
		}    		
		// Reached on a null playlist, a null or empty filename, or an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}
	
	/**
	 * The field feeds this instance's broadcasts, and the stored copy feeds the static readers.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}
	
	/**
	 * Stores a status in SharedPreferences.
	 * @param key the name of the status value to save
	 * @param status the status to save
	 */
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
					PREFS_NAME, 
					Context.MODE_PRIVATE);
	    	if(prefs != null) {
	    		SharedPreferences.Editor edit = prefs.edit();
	    		if(edit != null) {
	    			// commit() writes synchronously, so the status is on disk before any broadcast
	    			// that follows.
	    			edit.putString(key, status.name());
	    			// save
	    			edit.commit();
	    		}		
	    	}
	}
	
	/**
	 * Broadcasts a PLAYLIST_ERROR_ACTION with the current status
	 * as extra and sends broadcasts only to
	 * current application.
	 * Adds the filename and playlist id extras if they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
	    broadcast.setAction(PLAYLIST_ERROR_ACTION);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    // Takes the status from the field, so callers must call setStatus first.
	    broadcast.putExtra(PLAYLIST_STATUS_EXTRA, status.name());
	    if(filename != null) {
	    	broadcast.putExtra(PLAYLIST_FILENAME_EXTRA, filename);	
	    }
	    if(playlistId != null) {
	    	broadcast.putExtra(PLAYLIST_ID_EXTRA, playlistId);
	    }
		
		broadcastManager.sendBroadcast(broadcast);		
	}
	
	private void broadcastPlaylistSaved(String playlistFilename) {
		Intent broadcast = new Intent();
	    broadcast.setAction(PLAYLIST_SAVED_ACTION);
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(PLAYLIST_FILENAME_EXTRA, playlistFilename);
		
		broadcastManager.sendBroadcast(broadcast);		
	}
	
	/**
	 * Returns a <strong>reference</strong> to the current
	 * Playlist. Changes to its entries will
	 * be reflected in the shared instance.
	 * @return the current Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}		

}
