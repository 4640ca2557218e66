/*
 * IntentService that loads, expands and saves a shared current playlist. It handles one queued
 * intent at a time on its worker thread and reports each outcome through local broadcasts. Every
 * step records a PlaylistStatus both in a volatile field and in private shared preferences, so the
 * static queries can read it without a service instance. A load takes a stored file if it is fresh
 * enough. An expand builds a playlist from four resource string arrays and can save it afterwards.
 * Cancel intents are acted on in onStartCommand on the main thread, so they can interrupt work
 * that is already running.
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

public class AudioplayerPlaylistManager extends IntentService {
	
	/**
	 * Used as the prefix for both action and broadcast names; getActionPrefix exposes it so
	 * receivers can match the broadcasts.
	 */
	private static final String PACKAGE_PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600831676_b48a721504.PlaylistManager.";
	
	private static final String PREFS_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600831676_b48a721504.PlaylistManager";
	
	private static final String EXTRA_PREFIX = "com.brirenex.lgudaraayuofln.PlaylistManager.";
	
	public static String getActionPrefix() {
		return PACKAGE_PREFIX;
	}
	
	private static final String ACTION_LOAD = PACKAGE_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = PACKAGE_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = PACKAGE_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = PACKAGE_PREFIX + "action.CANCEL";
	
	private static final String BROADCAST_PLAYLIST_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = PACKAGE_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = PACKAGE_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = PACKAGE_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = PACKAGE_PREFIX + "broadcast.ERROR";
	
	private static final String STATUS = "STATUS";
	
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
	
	// Load
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	// Expand
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID"; 
	
	/**
	 * Volatile because the worker thread writes these fields while onStartCommand and onDestroy
	 * read them on the main thread.
	 */
	private volatile Playlist.PlaylistLoader store;
	private volatile Playlist.PlaylistExpander expander;
	
	private LocalBroadcastManager broadcastManager;
	
	// status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so the playlist outlives each service instance, which IntentService stops once its
	 * queue is empty.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set only by a cancel intent and never reset, so later load or expand intents in the same
	 * instance report cancellation.
	 */
	private volatile boolean cancelled;


	/**
	 * Reads the persisted status rather than the field, and gives UNKNOWN when nothing has been
	 * stored yet.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status ==  PlaylistStatus.EXPANDING);
	}
	
	static Playlist getCurrentPlaylist() {
		return AudioplayerPlaylistManager.currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		AudioplayerPlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	public AudioplayerPlaylistManager() {
		super("Audioplayer_1600831676_b48a721504_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// This runs before the intent is queued, so a cancel takes effect even while
		// onHandleIntent is busy. The cancel intent is still queued, and onHandleIntent then
		// ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.store != null)
					this.store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (this.expander != null)
					this.expander.cancel();
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// A store that is saving is not marked cancelled, so a save in progress can finish. The
		// expander is cancelled whatever the status.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.store != null && (this.store.isPending() || this.store.isRunning())) {
				this.store.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null) {
			if (this.expander.isPending() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
			    String filename = intent.getStringExtra(EXTRA_FILENAME);
			    // Defaults to one day when the extra is absent. buildLoadIntent always passes 0,
			    // which turns off the age check in loadPlaylist.
			    long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000 /* 1 day */);

			    // A null filename sends an ERROR_LOADING broadcast without a filename extra,
			    // because broadcastError adds the name only when it is non-null.
			    if (filename == null || "".equals(filename)) {
			    	setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
			    	return;
			    }
			    
				final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
				// Checked after the load returns, so a cancel replaces whatever status
				// loadPlaylist set with CANCELLED_LOADING.
				if (this.cancelled || (store != null && store.isCancelled()) 
						|| (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				if (playlist != null) {
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_LOADED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						
						// Assigned before the broadcast, so receivers calling getCurrentPlaylist
						// get the new playlist.
						currentPlaylist = playlist;
						i.putExtra(EXTRA_FILENAME, filename);
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(i);
					}
				}
				 else {
					Intent i = new Intent();
					i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// This is the status loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
					i.putExtra(EXTRA_STATUS, status.name());
					i.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(i);
				}

			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current. A null playlist or a null or empty filename
				// ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
			    
				// Kept in a local so a later setCurrentPlaylist call cannot change the playlist
				// this run expands.
				final Playlist current = currentPlaylist;
				String playlistId = null;
				
				if (current != null) {
					playlistId = current.id;
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				// The four array ids are required: a missing extra gives 0, and getStringArray
				// throws Resources.NotFoundException for that id.
				int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

			    String filename = intent.getStringExtra(EXTRA_FILENAME);
			    // Example: a null filename passes this test, so with the extra set to true
			    // savePlaylist is called with null and reports ERROR_SAVING.
			    boolean saveAfterExpanding = "".equals(filename) ? 
			    		false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
			    final Playlist playlist;
			    if (this.cancelled) {
			    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    	broadcastError(null, current.id);
			    	playlist = null;
			    	return;
			    } else if (current != null) {
			    	Resources res = getResources();
			    	if (res != null) {
					    this.expander = new Playlist.PlaylistExpander(current.id, 
								current.name);
					    if (this.expander != null) {
				    		String[] files = res.getStringArray(filesResId);
				    		String[] titles = res.getStringArray(titlesResId);
						    String[] descriptions = res.getStringArray(descriptionsResId);
						    String[] trackTypes = res.getStringArray(trackTypesResId);
						    
					    	// The id and name go through the constructor. Author, category, image
					    	// and language are copied so the expanded playlist keeps the
					    	// original's metadata.
					    	this.expander.author = current.author;
					    	this.expander.category = current.category;
					    	this.expander.imageUrl = current.imageUrl;
					    	this.expander.language = current.language;
					    	playlist = this.expander.expand(files, titles, descriptions, trackTypes).build();
					    }
				    	else playlist = null;
			    	}
			    	else playlist = null;
				} 
			    else playlist = null;

		    
			    // A cancel that arrives during expand is seen only here, after the build. It
			    // reports the id captured from the original playlist.
			    if (this.expander != null && this.expander.isCancelled()) {
			    	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    	broadcastError(null, playlistId);
			    	return;
			    }

				if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService gets the expanded playlist; currentPlaylist is replaced below.
					AudioService.onPlaylistExpanded(playlist);

					if (playlist != null) {
						Intent i = new Intent();
						i.setAction(BROADCAST_PLAYLIST_EXPANDED);
						i.addCategory(Intent.CATEGORY_DEFAULT);
						
						currentPlaylist = playlist;
						i.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(i);
					}

					// savePlaylist moves the status to SAVING and then SAVED or ERROR_SAVING, so
					// after expand and save the stored status is no longer EXPANDED.
					if (saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				}
				 else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	
	/**
	 * valueOf throws IllegalArgumentException for a string that is not a constant name. Only
	 * setStatus writes this key, and it always uses name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		final SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (sp != null && sp.contains(STATUS)) {
			ret = PlaylistStatus.valueOf(sp.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}

	/**
	 * A max age of 0 loads the stored playlist however old it is.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent ret = new Intent(ACTION_LOAD, null, context,
				AudioplayerPlaylistManager.class);
		ret.putExtra(EXTRA_FILENAME, filename);
		ret.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return ret;
	}

	/**
	 * Returns null on every failure. A cancelled load leaves the status at LOADING for the caller
	 * to replace. A failed load sets ERROR_LOADING, an old file STALE, and a missing file
	 * NOT_FOUND.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
		Playlist ret = null;
		this.store = new Playlist.PlaylistLoader();
		if (this.store == null) {
			return ret;
		}
		
		try {
			// Read before the load, so the time spent loading does not count toward the age.
			final long currentMilliseconds = System.currentTimeMillis();
			this.store.load(this, filename);
			if (this.store.isCancelled() || this.store.hasFailed()) {
				if (this.store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return null;
			}
			final long ageMilliseconds = currentMilliseconds - this.store.timestamp; 
			// Example: with a one-day maximum, a timestamp 90,000,000 ms in the past is over
			// 86,400,000 and gives STALE. A timestamp in the future gives a negative age and is
			// also stale.
			if (maxAgeMilliseconds > 0 && (ageMilliseconds < 0 || ageMilliseconds > maxAgeMilliseconds)) {
				// stored playlist is too old => invalidate
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			ret = this.store.getPlaylist(this);
			
			// persist status
			 setStatus(PlaylistStatus.FRESH);
			 // AudioService gets the playlist before onHandleIntent sends the loaded broadcast.
			 AudioService.onPlaylistLoaded(ret);
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		
		return ret;
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			// Replacing the store means a cancel or onDestroy now acts on the save's store.
			// onDestroy leaves it alone while the status is SAVING.
			this.store = new Playlist.PlaylistLoader(playlist);
			if (this.store == null) {
				return;
			}
			
			try {
				this.store.save(this, filename);
				// persist status
				setStatus(PlaylistStatus.SAVED);
				
				// broadcast
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent i = new Intent();
		i.setAction(BROADCAST_PLAYLIST_SAVED);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		i.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(i);
	}
	
	/**
	 * Carries the current status name, so receivers can tell which step failed and how.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction(BROADCAST_ERROR);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		
		i.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			i.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(i);
	}
	
	/**
	 * The field serves this instance's own broadcasts. The preferences serve the static queries.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus(STATUS, status);
	}
	
	private void persistStatus(String key, PlaylistStatus status) {
		int mode = Context.MODE_PRIVATE;
		final SharedPreferences sp = getSharedPreferences(PREFS_NAME, mode);
		
		if (sp != null) {
			final SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString(key, status.name());
				// commit writes synchronously on the worker thread, so the status is on disk
				// before the next step or broadcast.
				spe.commit();
			}
		}
	}
}
