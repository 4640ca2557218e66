/*
 * Runs playlist load, expand and save requests one at a time on a background worker, and reports
 * each outcome as a broadcast local to the app. Callers send ACTION_LOAD, ACTION_EXPAND,
 * ACTION_SAVE or ACTION_CANCEL intents. onHandleIntent handles the first three in arrival order on
 * the worker thread. A cancel is caught in onStartCommand on the main thread, so it can flag the
 * job already running. Every status change goes to both the status field and shared preferences,
 * so static helpers such as isBusy can check progress without a service instance. A successful
 * load or expansion stores its result in the static currentPlaylist, which expand and save then
 * take as input, so a playlist must be loaded or set before either of them runs.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1600833712_620a18c7a8_PlaylistManager extends IntentService {
	public static final String PACKAGE_NAME = "com.example.player.Audioplayer_1600833712_620a18c7a8";
    public static final String PREFERENCES_KEY = PACKAGE_NAME+".PlaylistManager";
    /**
     * Key under which setStatus stores the status enum's name. readStatus reads the same key, so
     * the two must stay in agreement.
     */
    private static final String PREFERENCE_STATUS = "STATUS";
    
    public static final String ACTION_PREFIX = 
    		PACKAGE_NAME+".PlaylistManager.action.";
    public static final String ACTION_LOAD = 
    		ACTION_PREFIX+"LOAD";
    public static final String ACTION_EXPAND =
    		ACTION_PREFIX+"EXPAND";
    public static final String ACTION_SAVE = 
    		ACTION_PREFIX+"SAVE";
    public static final String ACTION_CANCEL = 
    		ACTION_PREFIX+"CANCEL";

    public static final String BROADCAST_PREFIX = 
    		PACKAGE_NAME+".PlaylistManager.broadcast.";
    public static final String BROADCAST_PLAYLIST_LOADED =
    		BROADCAST_PREFIX+"PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
    		BROADCAST_PREFIX+"PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
    		BROADCAST_PREFIX+"PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
    		BROADCAST_PREFIX+"PLAYLIST_EXPANDED";
    
    public static final String BROADCAST_ERROR = 
    		BROADCAST_PREFIX+"ERROR";
    
    public static final String EXTRA_PREFIX = 
    		"com.example.player.PlaylistManager.extra.";
    public static final String EXTRA_STATUS = 
    		EXTRA_PREFIX+"STATUS";
    public static final String EXTRA_FILENAME = 
    		EXTRA_PREFIX+"FILENAME";
    public static final String EXTRA_PLAYLIST_ID = 
    		EXTRA_PREFIX+"PLAYLIST_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = 
    		EXTRA_PREFIX+"MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
    		EXTRA_PREFIX+"SAVE_AFTER_EXPANDING";
    public static final String EXTRA_FILES_RES_ID =
    		EXTRA_PREFIX+"FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
    		EXTRA_PREFIX+"TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
    		EXTRA_PREFIX+"DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
    		EXTRA_PREFIX+"TRACK_TYPES_RES_ID";
    
    /**
     * Assigned in onCreate, so no broadcast helper may run before the service is created.
     */
    private LocalBroadcastManager broadcastManager;
    /**
     * Written on the worker thread and read by onDestroy on the main thread, hence volatile.
     * broadcastError and broadcastPlaylistNotLoaded copy its name into EXTRA_STATUS, so setStatus
     * must run before them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced by each load and by each save. onStartCommand and onDestroy mark it CANCELLED from
     * the main thread while the worker may still be using it.
     */
    private volatile Playlist.PlaylistLoader playlistIo;
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Set only by ACTION_CANCEL and checked by the load and expand branches once their work
     * returns. Nothing here sets it back to false during this instance's life.
     */
    private volatile boolean cancelled;
    
	/**
	 * Static, so it outlives any single service instance and is shared with callers through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	public Audioplayer_1600833712_620a18c7a8_PlaylistManager() {
        // IntentService uses this string as the name of its worker thread.
        super("Audioplayer_1600833712_620a18c7a8_PlaylistManager");
    }

    /**
     * Stores a max age of 0, which turns off the staleness check in loadPlaylist, so any saved
     * file is accepted. A load intent built without this extra gets a one-day limit instead.
     */
    static Intent createLoadIntent(
    		Context context,
    		String filename) {
		Intent intent = new Intent(
    		ACTION_LOAD,
    		null, context, Audioplayer_1600833712_620a18c7a8_PlaylistManager.class); 
	            intent.putExtra(
	            	EXTRA_FILENAME, 
	    		    filename);
	            intent.putExtra(
		            EXTRA_MAX_AGE_MILLISECS, 
	    		    0L);
	    return intent;
    }

	@Override
	public void onCreate() {
	    super.onCreate();
	    broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A pending or running load is marked cancelled at teardown. While status is SAVING the
		// loader is a writer, and it is left alone so a save in progress is not flagged.
		if (status != PlaylistStatus.SAVING
				&& playlistIo != null
				&& (playlistIo.isPending() || playlistIo.isRunning())) {
			playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
	    if (expander != null && (expander.isPending() || expander.isRunning())) {
	    	expander.cancel();
	    }
	    super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
            	setStatus(PlaylistStatus.LOADING);
            	final String filename = 
            		intent.getStringExtra(EXTRA_FILENAME);
            	final long maxAgeMillisecs = 
            		intent.getLongExtra(
            			EXTRA_MAX_AGE_MILLISECS, 
            			DateUtils.DAY_IN_MILLIS);
            	// A missing or empty name ends the request with ERROR_LOADING before any file
            	// access. The error broadcast then carries no filename extra if the name was null.
            	if (filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
            	final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
            	// Cancellation is checked before the result, so a cancelled request reports
            	// CANCELLED_LOADING through BROADCAST_ERROR even if a playlist came back. The
            	// expander test also covers an expander left from an earlier expand request.
            	if (cancelled 
						|| (playlistIo != null && playlistIo.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
            	}
                if (playlist != null) {
                	broadcastPlaylistLoaded(filename, playlist);
                	return;
                }
                // EXTRA_STATUS carries whatever loadPlaylist left: NOT_FOUND, STALE or
                // ERROR_LOADING.
                broadcastPlaylistNotLoaded(filename);
            } else if (ACTION_EXPAND.equals(action)) {
            	setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
                // Takes one snapshot of the static field, so a concurrent setCurrentPlaylist
                // cannot swap the source in the middle of an expansion.
                final Playlist playlist = currentPlaylist;
                if (playlist == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError(null, null);
                	return;
                }
                final String playlistId = playlist.id;
                // Each resource ID defaults to 0, which is not a valid resource. getStringArray
                // throws Resources.NotFoundException for it, so all four extras must be supplied.
                final int filesResId =
                	intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId =
                	intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId =
                	intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId =
                	intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename =
                	intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename turns saving off. A missing one leaves it on if the flag is
                // set, and savePlaylist then reports ERROR_SAVING.
                final boolean saveAfterExpanding =
                	!"".equals(filename)
                	&&	intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                if (cancelled) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError(null, playlistId);
                	return;
                } else if (playlist != null) {
                	final Resources resources = getResources();
                	if (resources != null) {
                        expander = new Playlist.PlaylistExpander(
                        		playlist.id, 
                        		playlist.name);
                        if (expander != null) {
                            final String[] files = 
                            		resources.getStringArray(filesResId);
                            final String[] titles = 
                            		resources.getStringArray(titlesResId);
                            final String[] descriptions = 
                            		resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = 
                            		resources.getStringArray(trackTypesResId);
                        	// Only the track arrays come from resources. The id, name and these
                        	// descriptive fields are carried over from the current playlist.
                        	expander.description = playlist.description;
                        	expander.imageUrl = playlist.imageUrl;
                        	expander.author = playlist.author;
                        	expander.category = playlist.category;
                        	newPlaylist = expander
                        		.expand(files, titles, descriptions, trackTypes)
                        		.build();
                        }
                	}                		
                }
				// Cancellation wins over a built result, so an expansion cancelled mid-way is
				// reported as CANCELLED_EXPANDING and never published.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            		broadcastError(null, playlistId);
                } else if (newPlaylist != null) {
                	setStatus(PlaylistStatus.EXPANDED);
                	// AudioService, currentPlaylist and the broadcast all get newPlaylist.
                	AudioService.onPlaylistExpanded(newPlaylist);
                	broadcastPlaylistExpanded(newPlaylist);
                	// The save runs after the expanded broadcast, so listeners see
                	// PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error.
                	if (saveAfterExpanding) {
                		savePlaylist(newPlaylist, filename);
                	}
                } else {
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
            	// A null currentPlaylist or a missing filename makes savePlaylist switch the
            	// status to ERROR_SAVING and broadcast the error.
            	setStatus(PlaylistStatus.SAVING);
            	savePlaylist(
            		currentPlaylist, 
            		intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand.
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread as soon as the intent arrives, while the worker may be busy
        // with an earlier request. That is why cancellation is flagged here and not in
        // onHandleIntent. super.onStartCommand still queues the cancel intent, which
        // onHandleIntent then ignores.
        if (intent != null 
        		&& ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistIo != null) {
                playlistIo.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * commit writes synchronously, so readStatus in another component sees the new value as soon
     * as this returns.
     */
    private void setStatus(PlaylistStatus status) {
    	this.status = status;
    	putStatus(PREFERENCE_STATUS, status);
    }
    
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

    static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistIo = new Playlist.PlaylistLoader();
		if (playlistIo != null) {
			try {
				// The age is measured from the request time. Example: now 10,000, timestamp 4,000,
				// max 5,000 gives an age of 6,000, which is more than 5,000, so the result is
				// STALE. A timestamp later than now gives a negative age, which also counts as
				// stale. A max of 0 disables the check.
				final long now = System.currentTimeMillis();
				playlistIo.load(this, filename);
				// If the load was cancelled without failing, the status is left at LOADING, and
				// the caller's cancellation check then sets CANCELLED_LOADING.
				if (playlistIo.isCancelled()
						|| playlistIo.hasFailed()) {
					playlist = null;
					if (playlistIo.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
				} else {
					final long playlistAge = now - playlistIo.timestamp;
					if (maxAgeMillisecs > 0 
							&& (playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					} else {		        				
						// AudioService is notified here, before broadcastPlaylistLoaded stores the
						// playlist in currentPlaylist.
						playlist = playlistIo.getPlaylist(this);
		    			setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (final FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so its catch must come
				// first. A missing file is reported as NOT_FOUND, not ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				playlist = null;
			} catch (final IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				playlist = null;
			}
		}
		return playlist;
	}

    /**
     * Rejects a null playlist or a missing or empty name with ERROR_SAVING. Otherwise it writes
     * through a new loader and broadcasts either saved or error.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
    	if (playlist == null 
    			|| filename == null || "".equals(filename)) {
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
    		return;
    	}
    	setStatus(PlaylistStatus.SAVING);
    	// Replacing playlistIo makes this writer the one that onStartCommand can cancel. onDestroy
    	// skips it because status is SAVING.
    	playlistIo = new Playlist.PlaylistLoader(playlist);
    	if (playlistIo == null) {
    		return;
    	}
    	try {
			playlistIo.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (final IOException e) {
			e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_SAVING);
    		broadcastError(filename, null);
		}
	}

    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
    	if (playlist != null) {
            final Intent playlistLoadedIntent = new Intent();
            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Publishing the result also sets the shared current playlist, so later expand and
            // save requests use this one.
            currentPlaylist = playlist;
            playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(playlistLoadedIntent);    		
    	}
	}

	private void broadcastPlaylistNotLoaded(final String filename) {
		final Intent playlistNotLoadedIntent = new Intent();
        playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
        playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(playlistNotLoadedIntent);
	}

	private void broadcastPlaylistExpanded(final Playlist playlist) {
    	if (playlist != null) {
            final Intent playlistLoadedIntent = new Intent();
            playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Like the load broadcast, this updates currentPlaylist, so a following save writes
            // the expanded tracks.
            currentPlaylist = playlist;
            playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
            broadcastManager.sendBroadcast(playlistLoadedIntent);    		
    	}
    }
	
	private void broadcastPlaylistSaved(final String filename) {
		final Intent playlistSavedIntent = new Intent();
		playlistSavedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		playlistSavedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        playlistSavedIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(playlistSavedIntent);
	}

	/**
	 * Carries the current status name, so receivers tell cancellation from failure by
	 * EXTRA_STATUS. The filename and id extras are added only when they are non-null.
	 */
	private void broadcastError(
			final String filename,
			final String playlistId) {
		final Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
        	errorIntent.putExtra(EXTRA_FILENAME, filename);        	
        }
        if (playlistId != null) {
        	errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);        	
        }
        broadcastManager.sendBroadcast(errorIntent);
	}

	/**
	 * Stores the enum name rather than its ordinal, so readStatus can restore it with valueOf.
	 */
	private void putStatus(final String key, final PlaylistStatus status) {
    	final SharedPreferences prefs = 
    		getSharedPreferences(
    			PREFERENCES_KEY,
    			android.content.Context.MODE_PRIVATE);
    	if (prefs != null) {
	    	final SharedPreferences.Editor editor = prefs.edit();
	    	if (editor != null) {
	    		editor.putString(key, status.name()); 
	    	    editor.commit();
	    	}
    	}
    }

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reports LOADING or EXPANDING. isWorking differs only in checking SAVING instead of LOADING.
	 */
	static boolean isBusy(ContextWrapper context) {
		final PlaylistStatus status =
			readStatus(context);
		return 
			status == PlaylistStatus.LOADING
			|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isWorking(ContextWrapper context) {
		final PlaylistStatus status =
			readStatus(context);
		return 
			status == PlaylistStatus.SAVING
			|| status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns UNKNOWN when no status was ever written. A stored string that names no
	 * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = 
    		context.getSharedPreferences(
    			PREFERENCES_KEY,
    			Context.MODE_PRIVATE);
		if (prefs != null 
				&& prefs.contains(PREFERENCE_STATUS)) {
			status = 
				PlaylistStatus.valueOf(
						prefs.getString(
								PREFERENCE_STATUS, 
								PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Gives the package name followed by ".PlaylistManager.", which is the common stem of
	 * ACTION_PREFIX and BROADCAST_PREFIX.
	 */
	public static String getActionPrefix() {
		return PREFERENCES_KEY + ".";
	}

}
