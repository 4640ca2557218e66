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
 * Loads, expands and saves playlists in a background thread.
 */
public class Audioplayer_1600830601_a345ef431e_PlaylistManager extends IntentService {
	// Prefix of all actions and broadcasts:
	private static final String ACTION_PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600830601_a345ef431e.PlaylistManager.";
	// Name of the shared preferences holding the status:
	private static final String PREFS_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600830601_a345ef431e.PlaylistManager";
	// Actions for loading-related intents:
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	// Broadcasts:
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	// Names of extra fields in the Intent:
	private static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	// Names of extra fields in broadcast Intents:
	private static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";

	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Volatile because onDestroy() reads it on the main thread while onHandleIntent() writes it on
	 * the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so the playlist outlives this service instance, which IntentService stops once its
	 * queue is empty.
	 */
	private static Playlist currentPlaylist;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	 * Only ever set to true. Every load or expand handled later by this same instance reports
	 * cancelled.
	 */
	private volatile boolean cancelled;
	
	
	public Audioplayer_1600830601_a345ef431e_PlaylistManager() {
		super("Audioplayer_1600830601_a345ef431e_PlaylistManager");
	}

	/**
	 * Gets the local broadcast manager used to report results.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	/**
	 * Creates an Intent to load a playlist file without an age limit.
	 * @param ctx The context to create the Intent from.
	 * @param filename The path of the file to load.
	 * @return The Intent for this service.
	 */
	static final Intent createLoadIntent(final Context ctx, final String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, ctx, Audioplayer_1600830601_a345ef431e_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// Zero means no age limit in loadPlaylist(). The extra must be passed because handleLoad()
		// falls back to one day when it is absent.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}
	
	/**
	 * Updates the current status of the loader or expander and stores it in the shared preferences.
	 * @param status The new status value.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		// commit() writes synchronously, so readStatus() from other components sees the new value
		// as soon as this returns.
		storeStatus("STATUS", status);
	}
	
	/**
	 * Reads the current status of the playlist manager from the shared preferences.
	 */
	static final PlaylistStatus readStatus(final ContextWrapper ctx) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		final SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) {
			// valueOf() throws if the stored name matches no constant. Renaming a PlaylistStatus
			// constant breaks statuses already stored.
			ret = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}
	
	/**
	 * Determines whether the background expanding process is still working.
	 */
	static final boolean isExpanding(final ContextWrapper ctx) {
		return (readStatus(ctx) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Determines whether the background loading process is still working.
	 */
	static final boolean isLoading(final ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		// EXPANDING counts as loading and as saving, because an expand may save its result
		// afterwards.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Determines whether the background saving process is still working.
	 */
	static final boolean isSaving(final ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Stores an enum value in the shared preferences.
	 * @param key The key of the entry in the shared preferences.
	 * @param value The value of the status to store.
	 */
	private void storeStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences settings = getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Cancels any loading or expanding that is still in progress.
	 */
	@Override
	public void onDestroy() {
		// savePlaylist() reuses the loader field, so a loader that is saving is left running.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Handles cancel requests at once, before queued intents are processed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand() runs on the main thread before the intent is queued, so a cancel
		// reaches a worker that is still busy.
		boolean cancelling = false;
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Set the cancelled flag right here so we don't have to wait 
				// until onHandleIntent() is called.
				cancelling = true;
			}
		}
		if (cancelling) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stops the service without waiting for queued intents. onDestroy() then cancels
			// whatever is still pending.
			stopSelf();
		}
		// The CANCEL intent is still queued, and onHandleIntent() ignores it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Gets the intent passed to the loading service and takes action accordingly.
	 * @param intent Containing the action and its extras.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				handleLoad(intent);
			} else if (ACTION_EXPAND.equals(action)) {
				handleExpand(intent);
			} else if (ACTION_SAVE.equals(action)) {
				handleSave(intent);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is already handled in onStartCommand().
			}
		}
  	}

	/**
	 * Handles the playlist loading by passing the request to a simple filename loader.
	 * @param intent
	 */
	private void handleLoad(Intent intent) {
		this.setStatus(PlaylistStatus.LOADING);
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// Default is 24*60*60*1000 = 86,400,000 ms (one day), used only when the extra is missing.
		final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
		Playlist newPlaylist = null;
		// A null or empty filename fails with ERROR_LOADING before any loader is created.
		if (filename != null && !"".equals(filename)) {
			newPlaylist = loadPlaylist(filename, maxAgeMillisecs);
		} else {
			setStatus(PlaylistStatus.ERROR_LOADING);
			broadcastError(filename, null);
			return;
		}
		// Checked after loading returns, since a cancel may arrive while the load is running.
		if (cancelled || (loader != null && loader.isCancelled()) 
				|| (expander != null && expander.isCancelled())) {
			setStatus(PlaylistStatus.CANCELLED_LOADING);
			broadcastError(filename, null);
		} else if (newPlaylist != null) {
			if (newPlaylist != null) {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// The current playlist is replaced only by a successful, uncancelled load.
				currentPlaylist = newPlaylist;
				broadcastIntent.putExtra(EXTRA_FILENAME, filename);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
		} else {
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Here the status is whatever loadPlaylist() left: STALE, NOT_FOUND or ERROR_LOADING.
			broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * Handles the playlist expansion keeping the settings 
	 * of the currently loaded playlist.
	 * @param intent
	 */
	private void handleExpand(Intent intent) {
		setStatus(PlaylistStatus.EXPANDING);
		// Takes a snapshot of the static field so a concurrent setCurrentPlaylist() cannot change
		// the source mid-expansion.
		final Playlist sourcePlaylist = currentPlaylist;
		if (sourcePlaylist == null) {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, null);
			return;
		}
		final String playlistId = sourcePlaylist.id;
		Playlist expandedPlaylist = null;
		// Resource ids default to 0, which getStringArray() rejects with
		// Resources.NotFoundException, so callers must pass all four.
		final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		final String filename = intent.getStringExtra(EXTRA_FILENAME);
		// A null filename still passes this test. savePlaylist() then reports ERROR_SAVING.
		final boolean saveAfterExpanding = !"".equals(filename) 
				&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
		if (cancelled) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, sourcePlaylist.id);
			return;
		} else {
			if (sourcePlaylist != null) {
				final Resources res = getResources();
				if (res != null) {
					expander = new Playlist.PlaylistExpander(sourcePlaylist.id, sourcePlaylist.name);
					if (expander != null) {
						final String[] files = res.getStringArray(filesResId);
						final String[] titles = res.getStringArray(titlesResId);
						final String[] descriptions = res.getStringArray(descriptionsResId);
						final String[] trackTypes = res.getStringArray(trackTypesResId);
						final Playlist.PlaylistExpander playlistExpander = expander;
						// Keep the previous playlist's settings:
						playlistExpander.path = sourcePlaylist.path;
						playlistExpander.downloader = sourcePlaylist.downloader;
						playlistExpander.repeatMode = sourcePlaylist.repeatMode;
						playlistExpander.flags = sourcePlaylist.flags;
						expandedPlaylist = playlistExpander.expand(files, titles, descriptions, trackTypes)
								.build();
					}
				}
			}
		}
		// Checked after expand() returns because onStartCommand() may cancel the expander
		// meanwhile.
		if (expander != null && expander.isCancelled()) {
			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			broadcastError(null, playlistId);
		} else if (expandedPlaylist != null) {
			setStatus(PlaylistStatus.EXPANDED);
			AudioService.onPlaylistExpanded(expandedPlaylist);
			if (expandedPlaylist != null) {
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				currentPlaylist = expandedPlaylist;
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
				broadcastManager.sendBroadcast(broadcastIntent);
			}
			// The status then moves from EXPANDED to SAVING and on to SAVED or ERROR_SAVING.
			if (saveAfterExpanding) {
				savePlaylist(expandedPlaylist, filename);
			}
		} else {
			setStatus(PlaylistStatus.ERROR_EXPANDING);
			broadcastError(null, playlistId);
		}
	}
	
	/**
	 * Handles the playlist saving by passing the request to a save operation.
	 * @param intent
	 */
	private void handleSave(Intent intent) {
		setStatus(PlaylistStatus.SAVING);
		// Saves whatever playlist is current. If there is none, the result is ERROR_SAVING.
		savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
	}
	
	/**
	 * Handles the playlist loading by passing the request to a simple filename loader.
	 * @param filename The path of the file to load.
	 * @param maxAgeMillisecs The max age of the playlist file in milliseconds; older files are treated as stale. Zero or less means no limit.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist ret = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Age is measured from before loading starts, so time spent loading does not
				// count. Example: start 1,000,000, lastModified 400,000 gives an age of 600,000
				// ms, which is fresh under the one-day default.
				final long loadingStartedMillisecs = System.currentTimeMillis(); 
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long ageMillisecs = loadingStartedMillisecs - loader.timestamp;
					// A negative age, from a modification time later than the start, counts as
					// stale unless there is no limit.
					if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs)) {
						ret = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// Hand the freshly loaded playlist to the audio service:
						AudioService.onPlaylistLoaded(ret);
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
		return ret;
	}
	
	/**
	 * Saves the given playlist to the given file and reports the result.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Replaces the loader field, so later cancels and onDestroy() see the saving loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Reached when the playlist or filename is missing or save() threw.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
		
	/**
	 * Sends a Broadcast Intent with BROADCAST_PLAYLIST_SAVED.
	 * The filename of the playlist file is mandatory in the Intent.
	 */
	private void broadcastPlaylistSaved(final String filename) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Sends a Broadcast Intent with BROADCAST_ERROR, and the status, filename, and/or playlist ID.
	 * The status must be set before calling this method.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the status as it stands, so each caller sets the error status first.
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1600830601_a345ef431e_PlaylistManager.currentPlaylist = currentPlaylist;
	}

}
