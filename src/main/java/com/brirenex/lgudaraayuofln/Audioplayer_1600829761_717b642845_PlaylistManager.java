/*
 * Runs playlist work on an IntentService worker thread: load intents read a playlist file and
 * check its age, expand intents rebuild the static current playlist from four string-array
 * resources, and save intents write a playlist to a file. Each step records a PlaylistStatus in a
 * field and in private SharedPreferences, which the static isLoading, isExpanding and isSaving
 * checks read. Results go out as local broadcasts, and a successful load or expand replaces the
 * current playlist just before its broadcast. Cancel intents are caught in onStartCommand on the
 * main thread, so they can flag work that onHandleIntent is still running.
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

public class Audioplayer_1600829761_717b642845_PlaylistManager extends IntentService {

	private static final String ACTION_PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600829761_717b642845.PlaylistManager.";
	
	// action & extra constants
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	public static final String EXTRA_PREFIX = "com.brirenex.lgudaraayuofln" + ".PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	
    // cancellation
    private volatile boolean cancelled;

	// broadcast manager
    private LocalBroadcastManager broadcastManager;
    
    // current playlist
    private static Playlist currentPlaylist;	

    // loading & expanding & saving & status
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Like the loader above, the expander is volatile because onStartCommand and onDestroy cancel
     * it from the main thread while onHandleIntent uses it on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * Mirrors the last value passed to setStatus, and the broadcasts copy its name into
     * EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    public Audioplayer_1600829761_717b642845_PlaylistManager() {
		super("Audioplayer_1600829761_717b642845_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
        // Must be set before any intent is handled, since every broadcast helper sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
		
	}

	@Override
	public void onDestroy() {
        // The loader is left alone while saving, because savePlaylist reuses the same field for
        // the write. A running load and any expansion are cancelled when the service is torn down.
        if (status != PlaylistStatus.SAVING
        	&& loader != null &&
        		(loader.isRunning() || loader.isPending())) {
        	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null &&
        		(expander.isRunning() || expander.isPending())) {
        	expander.cancel();
        }
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so a cancel reaches a load
			// or expansion already in progress instead of waiting behind it.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
		        if (loader != null) {
		        	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		        }
		        if (expander != null) {
		        	expander.cancel();
		        }
				stopSelf();
			}
		}
		// The cancel intent is still queued, and onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the limit is one day. buildLoadIntent passes 0, which turns
				// the age check off.
				final long maxAgeMillisecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS,
						Audioplayer_1600829761_717b642845_PlaylistManager.MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
			        // A cancel can arrive while loadPlaylist runs. The service flag, a cancelled
			        // loader or a cancelled expander each cause the result to be dropped and a
			        // CANCELLED_LOADING error to be sent instead.
			        if (!cancelled &&
			        	(loader == null || !loader.isCancelled())
			        	&& (expander == null || !expander.isCancelled())) {
			        	// A null playlist arrives with the status loadPlaylist set, such as STALE,
			        	// NOT_FOUND or ERROR_LOADING, and that status travels in the not-loaded
			        	// broadcast.
			        	if (playlist != null) {
			        		broadcastPlaylistLoaded(playlist, filename);
			        	} else {
			        		broadcastPlaylistNotLoaded(filename);
			        	}
			        } else {
			        	setStatus(PlaylistStatus.CANCELLED_LOADING);
			        	broadcastError(filename, null);
			        }
				} else {
					// A null or empty filename is treated as an error, not as a not-loaded result.
					setStatus(PlaylistStatus.ERROR_LOADING);
	        		broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the static current playlist, so a load or expand must have
				// set it first. With none set, the error broadcast carries no id.
				final Playlist currentPlaylist = Audioplayer_1600829761_717b642845_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					Playlist playlist = null;
					final String currentPlaylistId = currentPlaylist.id;
					// Each id defaults to 0 when absent, but all four must name string-array
					// resources, because getStringArray throws Resources.NotFoundException for an
					// unknown id.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// An empty filename turns saving off. A null filename with the flag set still
					// reaches savePlaylist, which reports ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(filename) ? false
							: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
						return;
					} else if (currentPlaylist != null) {
						final Resources resources = getResources(); 
						if (resources != null) {
							// The new expander takes the current playlist's id and name, and its
							// repeat mode, shuffle mode, index and position are copied onto it
							// before expand and build run.
							expander = new Playlist.PlaylistExpander(
								currentPlaylist.id,
								currentPlaylist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.repeatMode = currentPlaylist.repeatMode;
								expander.shuffleMode = currentPlaylist.shuffleMode;
								expander.currentIndex = currentPlaylist.currentIndex;
								expander.position = currentPlaylist.position;
								playlist = expander
									.expand(files, titles,
									  descriptions, trackTypes)
									.build();
							}
						}
					}
					// Cancellation is checked before the result, so a playlist built after a
					// cancel is discarded.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is told first, then the broadcast makes the playlist
						// current, and only then is the file written, so a failed save leaves the
						// expansion in place.
						AudioService.onPlaylistExpanded(playlist);
						broadcastPlaylistExpanded(playlist);
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever playlist is current at this moment. With none set, savePlaylist
				// reports ERROR_SAVING.
				final Playlist playlist = Audioplayer_1600829761_717b642845_PlaylistManager.getCurrentPlaylist();
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand
			}
		}
	}
	
	/**
	 * These checks read the persisted status rather than the field, so callers need only a context
	 * and not the service instance. EXPANDING counts as both loading and saving.
	 */
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING
				);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING
				);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Every status change goes through here, so the field used in broadcasts and the stored copy
	 * stay equal. commit writes synchronously on the calling thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatus(SHARED_PREFS_KEY_STATUS, status);
	}
	
	/**
	 * Returns UNKNOWN when the key was never written. Otherwise valueOf turns the stored name back
	 * into the constant, since putStatus stores status.name().
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(SHARED_PREFS_KEY_STATUS)) {
				result = PlaylistStatus
						.valueOf(prefs.getString(
								SHARED_PREFS_KEY_STATUS,
								PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	private void putStatus(String key, PlaylistStatus status) {
		final SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE); 
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, status.name());
				edit.commit();
			}
		}
	}
	
	/**
	 * The loader is kept in the field so that cancel and onDestroy can mark it cancelled mid-load.
	 * The time is taken before load, so the age counts from when loading began.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist result = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
	        try {
	        	final long now = System.currentTimeMillis();
	            loader.load(this, filename);
	        	if (!loader.isCancelled() && !loader.hasFailed()) {
	        		final long age = now - loader.timestamp;
	        		// A limit of 0 or less accepts any age. With the default limit of 86,400,000
	        		// and a file stamped 90,000,000 ms before now, the age exceeds the limit,
	        		// giving STALE and a null playlist. A timestamp in the future gives a negative
	        		// age and is also stale.
	        		if (maxAgeMillisecs <= 0
	        			|| (age >= 0 && age <= maxAgeMillisecs)) {
		        		result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
		        		// AudioService receives the playlist before onHandleIntent broadcasts it
		        		// and makes it current.
		        		AudioService.onPlaylistLoaded(result);
	        		} else {
	    				setStatus(PlaylistStatus.STALE);
	        		}
	        	} else if (loader.hasFailed()) {
	        		setStatus(PlaylistStatus.ERROR_LOADING);
	        	}
	        } catch (FileNotFoundException e) {
        		// FileNotFoundException is caught ahead of IOException, its superclass, so a
        		// missing file is reported as NOT_FOUND rather than as a read error.
        		setStatus(PlaylistStatus.NOT_FOUND);
	        } catch (IOException e) {
	        	e.printStackTrace();
	        	setStatus(PlaylistStatus.ERROR_LOADING);
	        }
		}
		return result;
	}
	
	private void savePlaylist(Playlist playlist, String filename) {
		// Saving needs both a playlist and a non-empty filename. Otherwise ERROR_SAVING is
		// broadcast with whatever filename was given.
		if (playlist != null
	        	&& filename != null
	        	&& !"".equals(filename)) {
        	setStatus(PlaylistStatus.SAVING);
	        // This replaces the loader field, which is why onDestroy skips the loader while the
	        // status is SAVING.
	        loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
	        		setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
		        	setStatus(PlaylistStatus.ERROR_SAVING);
		        	broadcastError(filename, null);
				}
			}
		} else {
        	setStatus(PlaylistStatus.ERROR_SAVING);
        	broadcastError(filename, null);
		}
	}
	
	private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Audioplayer_1600829761_717b642845_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The current playlist is replaced before sending, so receivers that call
			// getCurrentPlaylist see the new one. A null playlist changes nothing and sends
			// nothing.
			setCurrentPlaylist(playlist);
			intent.putExtra(
					Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_FILENAME,
					filename);
			intent.putExtra(
					Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1600829761_717b642845_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// status still holds what loadPlaylist set, so receivers can tell a stale file from a
		// missing or unreadable one.
		intent.putExtra(
				Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_STATUS,
				status.name());
		intent.putExtra(
				Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_FILENAME,
				filename);
		broadcastManager.sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(Audioplayer_1600829761_717b642845_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			setCurrentPlaylist(playlist);
			intent.putExtra(
					Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1600829761_717b642845_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_FILENAME,
				filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(Audioplayer_1600829761_717b642845_PlaylistManager.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(
				Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_STATUS,
				status.name());
		// Filename and playlist id are added only when non-null. EXTRA_STATUS is always present
		// and names the failed step, for example ERROR_SAVING or CANCELLED_EXPANDING.
		if (filename != null) {
			intent.putExtra(
					Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_FILENAME,
					filename);
		}
		if (playlistId != null) {
			intent.putExtra(
					Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_PLAYLIST_ID,
					playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	// default maximum age of a loaded playlist: one day
	private static final long MAX_AGE_MILLISECS = 86400000;

    private static final String SHARED_PREFS_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600829761_717b642845.PlaylistManager";
    
    private static final String SHARED_PREFS_KEY_STATUS = "STATUS";
    
	/**
	 * Builds an explicit load intent with a maximum age of 0, so loads started from it skip the
	 * freshness check. They can still end as not found, failed or cancelled.
	 */
	static Intent buildLoadIntent(Context context, String filename) {
		Intent result = new Intent(
				Audioplayer_1600829761_717b642845_PlaylistManager.ACTION_LOAD, 
				null,
				context, 
				Audioplayer_1600829761_717b642845_PlaylistManager.class);
		result.putExtra(Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_FILENAME, filename);
		result.putExtra(
				Audioplayer_1600829761_717b642845_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
				(long)0);
		return result;
	}
	
	/**
	 * The current playlist is static, so it outlives each service instance and is shared with
	 * every caller of getCurrentPlaylist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1600829761_717b642845_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist() {
		return Audioplayer_1600829761_717b642845_PlaylistManager.currentPlaylist;
	}
	
}
