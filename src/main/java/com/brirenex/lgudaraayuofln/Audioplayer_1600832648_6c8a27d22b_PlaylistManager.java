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
 * Loads, expands and saves playlists on a worker thread. An instance is started with
 * Context.startService().
 * Playlist read errors, save errors, etc., are reported via broadcasts rather than via return values.
 */
public class Audioplayer_1600832648_6c8a27d22b_PlaylistManager extends IntentService {
	// Static state
	private static Playlist currentPlaylist;		// Source of truth for Playlists currently known by the app instance	

	// Instance state
	/** Loads and saves playlists. */
	private volatile Playlist.PlaylistLoader loader;
	/** Expands current playlist. */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * Starts as UNKNOWN. broadcastError and the PLAYLIST_NOT_LOADED broadcast report this
	 * in-memory value, so setStatus must run before either is sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	/**
	 * Written on the main thread in onStartCommand and read on the worker thread, hence volatile.
	 * Nothing here sets it back to false, so it stays true for the rest of this instance's life.
	 */
	private volatile boolean cancelled;
	
	// Constants
	private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000L;
		
	/**
	 * Receivers match on these action strings, and stored status lives under PREFERENCES_NAME.
	 * Renaming either breaks listeners or loses the stored status.
	 */
	private static final String 
		actionPrefix = "com.brirenex.lgudaraayuofln.Audioplayer_1600832648_6c8a27d22b.PlaylistManager.",
		PREFERENCES_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600832648_6c8a27d22b.PlaylistManager",
		ACTION_LOAD = actionPrefix + "action.LOAD",
		ACTION_EXPAND = actionPrefix + "action.EXPAND",
		ACTION_SAVE = actionPrefix + "action.SAVE", 
		ACTION_CANCEL = actionPrefix + "action.CANCEL",
		STATUS = "STATUS",
		EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME",
		EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS",
		EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID",
		EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS",
		EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID",
		EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID",
		EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
		EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID",
		EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public Audioplayer_1600832648_6c8a27d22b_PlaylistManager() {
		// Names the worker thread.
		super("Audioplayer_1600832648_6c8a27d22b_PlaylistManager");
	}
	
	/** <code>Playlist</code> Loading Intent Generation Utility. 
	 * Returns an intent to perform a Playlist load operation.
	 * @param context The Context in which the Intent is being run
	 * @param name The fully-qualified pathname of the Playlist to load
	 * @return The Intent */
	static Intent loadIntent(Context context, String name) {
		// The intent names this class as its component, so only this service receives it.
		Intent load = new Intent(ACTION_LOAD, null, context, Audioplayer_1600832648_6c8a27d22b_PlaylistManager.class);
		load.putExtra(EXTRA_FILENAME, name);
		// A max age of 0 turns off the age check in loadPlaylist, which only tests ages when max >
		// 0. If the extra is absent, onHandleIntent falls back to one day (86,400,000 ms).
		load.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return load;
	}

	/** Loads the Playlist from the file with the specified pathname and hands it to AudioService,
	 * unless the file is older than max milliseconds (when max is positive).
	 */
	private Playlist loadPlaylist(String name, long max) {
		Playlist result = null;
		// A fresh loader is made for each load so that a cancel from onStartCommand reaches the
		// one now running.
		loader = new Playlist.PlaylistLoader();
		if (loader == null)
			return result;
		// The time is taken before reading, so the time spent reading does not count toward the
		// file's age.
		long now = System.currentTimeMillis();
		try {
			// If readFile ends cancelled without throwing, no status is set here and the stored
			// status stays LOADING; a failure without throwing sets ERROR_LOADING.
			loader.load(this, name);
			// Parse the loaded file into a Playlist
			if (!loader.isCancelled() && !loader.hasFailed()) {
				// Make sure the file is young enough
				long age = (now - loader.timestamp);
				// A negative age means the timestamp is in the future; that also counts as stale.
				// With max 86,400,000 and an age of 90,000,000, the result is STALE and null is
				// returned without parsing.
				if ((max > 0L) && ((age < 0) || (age > max))) {
					setStatus(PlaylistStatus.STALE);
					return result;
				}
				result = loader.getPlaylist(this);
				// Update state
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(result);
			} else if (loader.hasFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		} catch (FileNotFoundException e) {
			// This is caught ahead of IOException, its superclass, so a missing file gets its own
			// status.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return result;
	}
	
	/** Returns status from persistent storage. */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences settings = contextWrapper.getSharedPreferences(PREFERENCES_NAME, 0);						
		if ((settings != null) && (settings.contains(STATUS))) {
			String r = settings.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored name no longer matches a
			// PlaylistStatus constant.
			result = PlaylistStatus.valueOf(r);
		}
		return result;
	}

	public static String getActionPrefix() {
		return actionPrefix;
	}

	static void setCurrentPlaylist(Playlist p) {
		// This is static, so it is shared by every instance in the process. It is not persisted.
		currentPlaylist = p;
	}
	
	/** Saves the Playlist to the specified file.
	 * Writes status to storage and broadcasts the result.
	 * @param p The Playlist to write
	 * @param file The pathname to write the Playlist to.
	 */
	private void savePlaylist(Playlist p, String file) {
		if ((p == null) || (file == null) || ("".equals(file))) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(file, null);
			return;
		}
		// While the status is SAVING, onDestroy leaves the loader running instead of cancelling
		// it.
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(p);
		if (loader == null)
			return;
		try {
			loader.save(this, file);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(file);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(file, null);
		}
	}

	/** Sets status in both memory and persistent storage. */
	private void setStatus(PlaylistStatus s) {
		status = s;
		putStatus(STATUS, s);
	}
	
	@Override 
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel must be handled here on the main thread, because the worker may be busy with an
		// earlier intent. The intent still goes to super, so it is queued and later reaches
		// onHandleIntent, which ignores it.
		if ((intent != null) && ACTION_CANCEL.equals(intent.getAction())) {
			// Cancel any lengthy operations eventually, wherever they are in processing
			cancelled = true;
			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** Broadcasts that a playlist was saved. */
	private void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(this.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences settings = this.getSharedPreferences(PREFERENCES_NAME, 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so getStatus sees the new value as soon as this
				// returns.
				editor.commit();
			}
		}
	}	
	
	private void broadcastError(String filename, String id) {
		Intent intent = new Intent();
		intent.setAction(actionPrefix + "broadcast." + "ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (id != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, id);
		broadcaster.sendBroadcast(intent);
	}
	
	/** Can be called by other classes to return the most recent Playlist. */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/** Indicates whether the stored status says a Playlist is being expanded. */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/** Indicates whether the stored status says a Playlist is being loaded or expanded. */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus s = getStatus(contextWrapper);
		return ((s == PlaylistStatus.LOADING) || (s == PlaylistStatus.EXPANDING));
	}

	/** Indicates whether the stored status says a Playlist is being saved or expanded. */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus s = getStatus(contextWrapper);
		return ((s == PlaylistStatus.SAVING) || (s == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast method uses this, so it must be set before any intent is handled.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// A save in progress is not cancelled on destroy; a running or pending load is.
		if ((status != PlaylistStatus.SAVING)
				&& (loader != null) && (loader.isRunning() || loader.isPending()))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if ((expander != null) && (expander.isRunning() || expander.isPending()))
			expander.cancel();
	
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored before the filename is checked, so each failure path below
			// overwrites it.
			setStatus(PlaylistStatus.LOADING);
			final String file = intent.getStringExtra(EXTRA_FILENAME);
			long maxage = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MILLISECS_PER_DAY);
			if ((file == null) || ("".equals(file))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(file, null);
				return;
			}
			// Cancellation takes precedence: even a parsed playlist is dropped here, although
			// loadPlaylist has already handed it to AudioService.
			Playlist p = loadPlaylist(file, maxage);
			// A new instance of Loader has been created during the above
			if ((cancelled) || ((loader != null) && (loader.isCancelled()))
					|| ((expander != null) && (expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(file, null);
				return;
			}
			if (p != null) {
				if (p != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(actionPrefix + "broadcast." + "PLAYLIST_LOADED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist changes only on a successful, uncancelled load.
					currentPlaylist = p;
					broadcast.putExtra(EXTRA_FILENAME, file);
					broadcast.putExtra(EXTRA_PLAYLIST_ID, p.id);
					broadcaster.sendBroadcast(broadcast);
				}
			} else {
				Intent i = new Intent();
				i.setAction(actionPrefix + "broadcast." + "PLAYLIST_NOT_LOADED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				// The status carries the reason: STALE, NOT_FOUND or ERROR_LOADING.
				i.putExtra(EXTRA_STATUS, status.name());
				i.putExtra(EXTRA_FILENAME, file);
				broadcaster.sendBroadcast(i);
			}
			return;
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// EXPAND works on whatever an earlier LOAD or setCurrentPlaylist left here.
			Playlist p = currentPlaylist;
			if (p == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String id = p.id;
			// Each id must name a string-array resource. With the 0 default, getStringArray throws
			// Resources.NotFoundException.
			int filesID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			int titlesID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			int descriptionsID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,
					0);
			int types = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			String file = intent.getStringExtra(EXTRA_FILENAME);
			// A null filename still passes this test; savePlaylist then rejects it with
			// ERROR_SAVING.
			boolean save = (("".equals(file) == false) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));
			Playlist expanded = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			} else if (p != null) {
				Resources rsrc = getResources();
				if (rsrc != null) {
					expander = new Playlist.PlaylistExpander(p.id, p.name);
					if (expander != null) {
						final String[] files = rsrc.getStringArray(filesID);
						final String [] titles = rsrc.getStringArray(titlesID);
						final String [] descriptions = rsrc.getStringArray(descriptionsID);
						final String [] trackTypes = rsrc.getStringArray(types);
						expander.files = p.files;
						expander.descriptions = p.descriptions;
						expander.titles = p.titles;
						expander.trackTypes = p.trackTypes;
						expanded = expander.expand(files, titles, descriptions, trackTypes).build();
					}
				}
			}
			// A new instance of Expander may have been created &
			// assigned above
			if ((expander != null) && (expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, id);
				return;
			}
			if (expanded != null) {
				setStatus(PlaylistStatus.EXPANDED);
				AudioService.onPlaylistExpanded(expanded);
				if (expanded != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(actionPrefix + "broadcast." + "PLAYLIST_EXPANDED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is replaced before the broadcast, so receivers calling
					// getCurrentPlaylist get the expanded playlist.
					currentPlaylist = expanded;
					broadcast.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
					broadcaster.sendBroadcast(broadcast);
				}
				// Saving follows the broadcast, so the stored status moves on from EXPANDED to
				// SAVING and then SAVED or ERROR_SAVING.
				if (save)
					savePlaylist(expanded, file);
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, id);
			}
		} else if (ACTION_SAVE.equals(action)) {
			// This saves whatever currentPlaylist holds. If nothing has been loaded, savePlaylist
			// reports ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			String p = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, p);
		} else if (ACTION_CANCEL.equals(action)) {
			// Cancellation is handled in onStartCommand
		}
	}
		
}
