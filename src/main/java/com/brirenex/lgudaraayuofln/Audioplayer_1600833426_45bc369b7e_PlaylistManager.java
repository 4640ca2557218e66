/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast carrying the file name, playlist id or status.
 * Every step goes through setStatus, which keeps the status both in a field and in private shared
 * preferences, so the static helpers such as isExpanding can read it from any component without a
 * reference to this instance. A loaded or expanded playlist is stored in the static
 * currentPlaylist before its broadcast goes out. SAVE and EXPAND both work on that shared
 * playlist, so a load or expand must come first. Cancel requests skip the queue through
 * onStartCommand, which marks the running loader or expander cancelled from the main thread.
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

public class Audioplayer_1600833426_45bc369b7e_PlaylistManager extends IntentService {
	
	// LOAD/SAVE/EXPAND actions
	public static final String ACTION_LOAD = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.action.CANCEL";
	
	// LOAD/SAVE/ERROR broadcast Intents
	public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.broadcast.ERROR";
	
    // Shared preferences
	private static final String PREFS_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager";
	private static final String PREFS_NAME_PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600833426_45bc369b7e.PlaylistManager.";
	private static final String STATUS_PREF = "STATUS";
	
	// Broadcast Intent extras
	public static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
	
	// EXPAND action parameters
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
		
	// Local broadcast manager
    private LocalBroadcastManager
    	broadcastManager;
    
	/**
	 * Static, so it outlives each service instance: IntentService stops itself once its queue is
	 * empty, and the next start still sees the playlist set by the previous one while the process
	 * lives.
	 */
	private static Playlist
		currentPlaylist;	// The currently loaded playlist

	// Playlist file and expander tasks
	private volatile Playlist.PlaylistLoader
		loader;			// Loads and saves the playlist contents
	private volatile Playlist.PlaylistExpander
		expander;		// Expands the playlist contents
	
	// Playlist status monitoring
	private volatile PlaylistStatus
		status;
	
	public Audioplayer_1600833426_45bc369b7e_PlaylistManager() {
		// The name passed to super names the worker thread IntentService creates; status stays
		// UNKNOWN until the first request sets it.
		super("Audioplayer_1600833426_45bc369b7e_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
	
    /** Creates intent to load a playlist */
    static Intent createLoadIntent(Context context, String fileName) {
	    // A max age of 0 turns off the staleness check in loadPlaylist, so a load started this way
	    // accepts the file whatever its timestamp; an intent without this extra gets the one-day
	    // default instead.
	    Intent intent = new Intent(
	    		Audioplayer_1600833426_45bc369b7e_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1600833426_45bc369b7e_PlaylistManager.class);
	    intent.putExtra(Audioplayer_1600833426_45bc369b7e_PlaylistManager.EXTRA_FILENAME, fileName);
	    intent.putExtra(Audioplayer_1600833426_45bc369b7e_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
	    return intent;
    }

	/** Loads the playlist */
	private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
		
		// Stays null when the load is cancelled, fails, is stale or throws. A cancelled load
		// leaves the status at LOADING.
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// The clock is read before the load, so the age compares the file's timestamp with
				// the moment loading began, not when it ended.
				long startTimeMilliSecs = System.currentTimeMillis();
				loader.load(this, fileName);
	
				if (!loader.isCancelled() && !loader.hasFailed()) {
					
					// Age of the stored playlist: with a timestamp 2 hours before the start the
					// result is 7,200,000 ms, within the one-day default of 86,400,000, so the
					// playlist counts as FRESH.
					long elapsedTimeMilliSecs = startTimeMilliSecs - loader.timestamp;
					
					// A limit of zero or less accepts any age. Otherwise a negative age (a
					// timestamp later than the start) or one above the limit sets STALE, and null
					// is returned.
					if (maxAgeMilliSecs <= 0
							|| (elapsedTimeMilliSecs >= 0 && elapsedTimeMilliSecs <= maxAgeMilliSecs)) {
						
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService receives the playlist here, before onHandleIntent makes it
						// current and broadcasts it.
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
    /** Gets the stored status */
    static PlaylistStatus getStoredStatus(ContextWrapper serviceOrActivity) {
    	// Returns UNKNOWN when nothing has been stored yet. A stored name is turned back into the
    	// enum with valueOf, which throws IllegalArgumentException for a name that matches no
    	// constant.
    	PlaylistStatus storedStatus = PlaylistStatus.UNKNOWN;
    	// Reading the preferences rather than a field lets components outside this service
    	// instance see the latest committed status.
    	SharedPreferences prefs = serviceOrActivity.getSharedPreferences(
				PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_PREF)) {
			String statusName = prefs.getString(
					STATUS_PREF, PlaylistStatus.UNKNOWN.name());
			storedStatus = PlaylistStatus.valueOf(statusName);
		}
    	return storedStatus;
    }

    public static String getPrefsNamePrefix() {
        return PREFS_NAME_PREFIX;
    }

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1600833426_45bc369b7e_PlaylistManager.currentPlaylist = playlist;
	}

	/** Saves the specified playlist to the specified file */
	private void savePlaylist(Playlist playlist, String fileName) {
		
		// Both failure paths set ERROR_SAVING before calling broadcastError, because the broadcast
		// copies the status field into EXTRA_STATUS.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		// SAVING is stored before the write, so isSavingOrExpanding reports true while the file is
		// being written and onDestroy leaves this loader running.
		setStatus(PlaylistStatus.SAVING);
		
		// The loader is rebuilt around the playlist to save, replacing any loader a previous load
		// left in the field.
		loader = new Playlist.PlaylistLoader(playlist);
		
		if (loader != null) {
			try {
				loader.save(this, fileName);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(fileName);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(fileName, null);
			}
		}
	}
	
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	// saveStatusPref uses commit, which writes synchronously, so other components reading the
    	// preferences see the new value as soon as setStatus returns.
    	saveStatusPref(STATUS_PREF, status);
	}
    
    private void broadcastPlaylistSaved(String fileName) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void saveStatusPref(String preferenceKey, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(
				PREFS_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored under the enum name so that getStoredStatus can restore it with valueOf.
				editor.putString(preferenceKey, status.name());
				editor.commit();
			}
		}
	}
    
    private void broadcastError(String fileName, String playlistId) {

        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status comes from the field, so callers set the failure status first. The file name
        // and playlist id are added only when they are non-null.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null) {
	        intent.putExtra(EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
	        intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(intent);
    }

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/** Verify that a playlist expansion is in progress */
	static boolean isExpanding(ContextWrapper serviceOrActivity) {
		return Audioplayer_1600833426_45bc369b7e_PlaylistManager.getStoredStatus(serviceOrActivity) == PlaylistStatus.EXPANDING;
	}

	/** Verify that a playlist is being loaded or expanded */
	static boolean isLoadingOrExpanding(ContextWrapper serviceOrActivity) {
		// These helpers read the persisted status, so any component holding a context can ask
		// whether this service is in the middle of loading, saving or expanding.
		PlaylistStatus storedStatus = Audioplayer_1600833426_45bc369b7e_PlaylistManager.getStoredStatus(serviceOrActivity);
		return storedStatus == PlaylistStatus.LOADING || storedStatus == PlaylistStatus.EXPANDING;
	}
	
	/** Verify that a playlist is being saved or expanded */
	static boolean isSavingOrExpanding(ContextWrapper serviceOrActivity) {
		PlaylistStatus storedStatus = Audioplayer_1600833426_45bc369b7e_PlaylistManager.getStoredStatus(serviceOrActivity);
		return storedStatus == PlaylistStatus.SAVING || storedStatus == PlaylistStatus.EXPANDING;
	}

    @Override
    public void onCreate() {
    	super.onCreate();
    	
        // Created in onCreate because the service has no usable context during construction; every
        // broadcast method depends on it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
    	// A loader in the middle of a save is left alone, so destroying the service does not cut a
    	// file write short. Only a pending or running load is marked cancelled.
    	if (status != PlaylistStatus.SAVING
    			&& loader != null
    			&& (loader.isPending() || loader.isRunning())) {
    		// Interrupt any loading operation still in progress
    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    	}
    	if (expander != null
    			&& (expander.isPending() || expander.isRunning())) {
    		// Interrupt any expanding operation still in progress
    		expander.cancel();
    	}
    	
    	super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		// Take action based on intent
		
		if (intent != null) {
	    	final String action = intent.getAction();
			
	        if (ACTION_LOAD.equals(action)) {
				
	    		// LOADING is stored before the file name is checked, so isLoadingOrExpanding
	    		// reports the work at once; a missing or empty name then changes it to
	    		// ERROR_LOADING.
	    		setStatus(PlaylistStatus.LOADING);
	        	
	        	final String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	
	        	// Defaults to one day
	        	final long maxAgeMilliSecs = intent.getLongExtra(
	        		EXTRA_MAX_AGE_MILLISECS, 86400000L);
	        	
	        	if (filename != null
	        			&& !"".equals(filename)) {

	        		// ACTION : Load the playlist
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					
					// Any of three signals counts as cancellation: the flag set by onStartCommand,
					// a cancelled loader, or a cancelled expander. The status then moves from
					// LOADING to CANCELLED_LOADING and no playlist is made current.
					if (cancelled
							|| (loader != null && loader.isCancelled())
							|| (expander != null && expander.isCancelled())) {
    		    		setStatus(PlaylistStatus.CANCELLED_LOADING);
    		    		broadcastError(filename, null);
    		    		return;
					}

					if (playlist != null) {
						if (playlist != null) {
						
							Intent broadcast = new Intent();
			
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
					        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					        
					        // The playlist becomes current before the broadcast is sent, so a
					        // receiver calling getCurrentPlaylist gets this playlist.
					        Audioplayer_1600833426_45bc369b7e_PlaylistManager.setCurrentPlaylist(playlist);
					        
					        broadcast.putExtra(EXTRA_FILENAME, filename);
					        broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);

					        broadcastManager.sendBroadcast(broadcast);
						}
					} else {
						// EXTRA_STATUS tells receivers why loading failed: NOT_FOUND, STALE or
						// ERROR_LOADING.
						Intent broadcast = new Intent();
		
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				        broadcast.putExtra(EXTRA_STATUS, status.name());
				        broadcast.putExtra(EXTRA_FILENAME, filename);
		
				        broadcastManager.sendBroadcast(broadcast);
					}

	        	} else {
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
	            }

	        } else if (ACTION_EXPAND.equals(action)) {
	        	
	    		// EXPANDING is stored first, so isExpanding and the other helpers report the work
	    		// even if the expansion fails early below.
	    		setStatus(PlaylistStatus.EXPANDING);
	        	
	        	// Expand the audio item references to actual audio items based on the specified resources
	        	
	        	// Playlist to expand
	        	Playlist oldPlaylist = Audioplayer_1600833426_45bc369b7e_PlaylistManager.getCurrentPlaylist();
	        	// Expansion works only on a playlist already made current by a load or by an
	        	// earlier expansion.
	        	if (oldPlaylist == null) {
	        		setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		broadcastError(null, null);
	        		return;
	        	}
	        	String playlistId = oldPlaylist.id;
	        	
	        	// Each id is 0 when its extra is absent, so callers must supply all four array
	        	// resource ids; the four arrays are passed to expand together.
	        	int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	        	int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	        	int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	        	int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	        	
	        	// Filename to save to after expanding
	        	String saveFileName = intent.getStringExtra(EXTRA_FILENAME);
	        	
	        	// Save after expanding ?
	        	boolean saveAfterExpanding = false;
	        	
	        	// Saving needs the flag to be true and a name other than the empty string. A null
	        	// name passes this test, but savePlaylist then rejects it with ERROR_SAVING.
	        	if (!"".equals(saveFileName) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
	        		saveAfterExpanding = true;
	        	}

		   		Playlist expandedPlaylist = null;
	    		// A cancel flagged before this point skips the expansion entirely and reports the
	    		// old playlist's id.
	    		if (cancelled) {
    		    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    		    	broadcastError(null, oldPlaylist.id);
    		    	return;
	    		} else if (oldPlaylist != null) {
				
		    		// Expand the playlist
		    		Resources resources = getResources();
	
		    		if (resources != null) {
						
						// Kept in the field so that onStartCommand or onDestroy can cancel it
						// while expand runs.
						expander = new Playlist.PlaylistExpander(oldPlaylist.id, oldPlaylist.name);
						
						if (expander != null) {
							String[] fileNames = resources.getStringArray(filesResId);
							String[] itemTitles = resources.getStringArray(titlesResId);
							String[] itemDescriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);

			        		// Copy the other playlist fields to the expander
							expander.linkedPlaylist = oldPlaylist.linkedPlaylist;
							expander.linkedPlaylistId = oldPlaylist.linkedPlaylistId;
							expander.name = oldPlaylist.name;
							expander.description = oldPlaylist.description;
	
							expandedPlaylist = expander.expand(fileNames, itemTitles, itemDescriptions, trackTypes).build();
						}
		    		}
	    			
	    		}
					
				// A cancel during expand leaves the old playlist current and sends no
				// PLAYLIST_EXPANDED broadcast.
				if (expander != null
						&& expander.isCancelled()) {
    		    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    		    	broadcastError(null, oldPlaylist.id);
            		
    		    	return;
				}
				
	            if (expandedPlaylist != null) {
	            	setStatus(PlaylistStatus.EXPANDED);
	            	
	            	// AudioService receives the expanded playlist; it becomes current only
	            	// below.
	            	AudioService.onPlaylistExpanded(expandedPlaylist);
	            	
					if (expandedPlaylist != null) {
						Intent broadcast = new Intent();

		    			broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
			            broadcast.addCategory(Intent.CATEGORY_DEFAULT);

				        // The static current playlist is replaced before the broadcast, the same
				        // order the load path uses.
				        Audioplayer_1600833426_45bc369b7e_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
	
				        broadcastManager.sendBroadcast(broadcast);
					}

					// The save runs on this same worker thread after the broadcast, so receivers
					// get PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR. savePlaylist
					// moves the status from EXPANDED to SAVING.
					if (saveAfterExpanding) {
		            	// Save the expanded playlist
						savePlaylist(expandedPlaylist, saveFileName);
	        		}
	            } else {
	            	setStatus(PlaylistStatus.ERROR_EXPANDING);
	            	// playlistId was taken from the old playlist, so the error names the playlist
	            	// that failed to expand.
	            	broadcastError(null, playlistId);
	            }
	            

	        } else if (ACTION_SAVE.equals(action)) {
	    		// If the current playlist is null or the file name is missing, the status becomes
	    		// ERROR_SAVING and an error is broadcast instead of saving.
	    		setStatus(PlaylistStatus.SAVING);
	    		
	    		// Save the playlist to file
	        	savePlaylist(Audioplayer_1600833426_45bc369b7e_PlaylistManager.getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
	        } else
			if (ACTION_CANCEL.equals(action)) {
				// Has already been handled by onStartCommand(...) (see below)
			}
	    }
	}
	
	// Task cancellation
	private volatile boolean cancelled;
	
	/**
	 * Runs on the main thread for every start, while onHandleIntent runs later on the worker
	 * thread. Handling CANCEL here is what lets it reach a load or expand already in progress,
	 * instead of waiting behind it in the queue.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If intent is a cancellation request then action it, if it's anything else then
		// it will eventually be delivered to onHandleIntent(intent)
		
		if (intent != null
				&& ACTION_CANCEL.equals(intent.getAction())) {
			// Volatile flag that the worker reads in onHandleIntent after loading and before
			// expanding.
			cancelled = true;
			
			if (loader != null) {
				// Interrupt the loading operation if still in progress
	    		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				// Interrupt the expansion operation if still in progress
    			expander.cancel();
			}
			// stopSelf leads to onDestroy, which repeats the cancellation for a loader or expander
			// that is still pending or running.
			stopSelf();
		}
		// The CANCEL intent is still passed on and reaches onHandleIntent, where its branch does
		// nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
