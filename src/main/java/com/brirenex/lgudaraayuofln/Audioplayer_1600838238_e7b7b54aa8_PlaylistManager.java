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
  * An {@link IntentService} that loads, expands and saves playlists on a
  * separate handler thread and broadcasts the results to its clients.
 */
public class Audioplayer_1600838238_e7b7b54aa8_PlaylistManager extends IntentService {
	
	private static final String ACTION_LOAD
			= getActionPrefix() + "action.LOAD";
	
	private static final String ACTION_EXPAND
			= getActionPrefix() + "action.EXPAND";
	
	private static final String ACTION_SAVE
			= getActionPrefix() + "action.SAVE";
	
	private static final String ACTION_CANCEL
			= getActionPrefix() + "action.CANCEL";
	
	private static final String ACTION_PLAYLIST_LOADED
			= getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	
	private static final String ACTION_PLAYLIST_NOT_LOADED
			= getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String ACTION_PLAYLIST_EXPANDED
			= getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	
	private static final String ACTION_PLAYLIST_SAVED
			= getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	
	private static final String ACTION_ERROR
			= getActionPrefix() + "broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
	
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
	
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. This fits in int arithmetic (below
	 * 2,147,483,647). It applies only when a LOAD intent lacks the max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS = 24 * 60 * 60 * 1000;
	
	private static final String PLAYLISTMANAGER_PREFS = "com.brirenex.lgudaraayuofln.Audioplayer_1600838238_e7b7b54aa8.PlaylistManager";
	
	private static final String PLAYLISTMANAGER_PREFS_KEY_STATUS = "STATUS";
	
	/**
	  * The playlist currently managed by this service.
	  */
	private static Playlist currentPlaylist;
	
	/**
	  * A {@code PlaylistLoader} to load playlists from and save them to local
	  * storage.
	  */
	private volatile Playlist.PlaylistLoader storage;
	
	/**
	  * The playlist expander that expands {@link #currentPlaylist} from
	  * resource arrays.
	  */
	private volatile Playlist.PlaylistExpander expander;
	
	/**
	  * Status information. Every change is also persisted in the shared
	  * preferences and is reported to clients in error broadcasts.
	  * 
	  * @see #broadcastError(String, String)
	  * @see PlaylistStatus
	  */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	  * Signals that the client has cancelled this {@code PlaylistManager} that
	  * should stop as soon as possible.
	  */
	private volatile boolean cancelled;
	
	/**
	  * Used to broadcast status intents sent by this manager.
	  * 
	  * @see #broadcastSaved(String)
	  * @see #broadcastError(String, String)
	  */
	private android.support.v4.content.LocalBroadcastManager broadcaster;
	
	/**
	  * Creates an instance of {@code PlaylistManager}.
	  */
	public Audioplayer_1600838238_e7b7b54aa8_PlaylistManager() {
		// IntentService uses this name for its worker thread. Every intent is handled there one at
		// a time, in arrival order.
		super("Audioplayer_1600838238_e7b7b54aa8_PlaylistManager");
	}
	
	/**
	  * Creates an intent to help a client load a playlist.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600838238_e7b7b54aa8_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 turns off the staleness check in loadPlaylist, which tests only positive
		// values. The saved copy is then used however old it is.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, (long) 0);
		return intent;
	}
	
	/**
	  * Attempts to load a playlist from a given file.
	  *
	  * @param filename - the name of the file from which the playlist shall be
	  * loaded.
	  * @param max_age_millisecs - the maximum number of milliseconds for which
	  * a playlist that was saved in local storage is regarded as still fresh
	  * enough to be directly used.<br>
	  * If this value is positive and the difference between the current time
	  * and the last time the playlist has been saved on local storage is
	  * negative or more than {@code max_age_millisecs} milliseconds, then this
	  * method will regard the saved copy of the playlist as "stale", and it
	  * will return null.
	  * @return the loaded playlist, or null if it could not be loaded.
	  */
	private Playlist loadPlaylist(String filename, long max_age_millisecs) {
		storage = new Playlist.PlaylistLoader();
		if (storage == null)
			return null;
		try {
			// The time is taken before opening, so age counts from the start of the request. With
			// a max age of 86,400,000, a copy saved 90,000,000 ms earlier is stale. A savedAt in
			// the future gives a negative age, which is also stale.
			final long now = System.currentTimeMillis();
			storage.load(this, filename);
			// Cancellation while opening returns null without changing the status, so the
			// caller's LOADING stays persisted; a failure sets ERROR_LOADING.
			if (storage.isCancelled() || storage.hasFailed()) {
				if (storage.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
				return null;
			}
			final long age = now - storage.timestamp;
			if ((max_age_millisecs > 0) && ((age < 0)   || (age > max_age_millisecs))) {
				setStatus(PlaylistStatus.STALE);
				return null;
			}
			final Playlist full_playlist = storage.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told here, before onHandleIntent checks for cancellation. It can
			// receive a playlist that is then reported as CANCELLED_LOADING.
			AudioService.onPlaylistLoaded(full_playlist);
			return full_playlist;
		} catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return null;
	}
	
	/**
	  * Reads the status persisted in the shared preferences, or
	  * {@link PlaylistStatus#UNKNOWN} if none has been saved.
	  */
	static PlaylistStatus readStatus(final ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences status_prefs = cw.getSharedPreferences(PLAYLISTMANAGER_PREFS, 0);
		if ((status_prefs != null)  && status_prefs.contains(PLAYLISTMANAGER_PREFS_KEY_STATUS)) {
			final String status_name = status_prefs.getString(PLAYLISTMANAGER_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException for a stored name that matches no constant.
			// Renaming a PlaylistStatus constant affects names already saved.
			status = PlaylistStatus.valueOf(status_name);
		}
		return status;
	}
	
	/**
	  * Returns the prefix of the actions handled and broadcast by this service.
	 */
	public static String getActionPrefix() {
		return "com.brirenex.lgudaraayuofln.Audioplayer_1600838238_e7b7b54aa8.PlaylistManager.";
	}
	
	/**
	  * Sets the current playlist.
	  */
	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	private void savePlaylist(final Playlist playlist, final String filename) {
		if ((playlist == null)  || (filename == null)  || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is set before the loader exists, so onDestroy, which skips cancelling while
		// SAVING, leaves this save running.
		setStatus(PlaylistStatus.SAVING);
		storage = new Playlist.PlaylistLoader(playlist);
		if (storage == null)
			return;
		try {
			storage.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		// Every change is committed synchronously, so the static isLoading, isSaving and
		// isExpanding see it from other components without a service instance.
		saveStatus(PLAYLISTMANAGER_PREFS_KEY_STATUS, status);
	}
	
	/**
	  * Notifies though a broadcast Intent to all subscribed clients that the
	  * {@link #currentPlaylist} has been saved.
	  */
	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}
	
	private void saveStatus(final String key, final PlaylistStatus status) {
		final SharedPreferences status_prefs = getSharedPreferences(PLAYLISTMANAGER_PREFS, 0);
		if (status_prefs != null) {
			final SharedPreferences.Editor editor = status_prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	  * Notifies through a broadcast Intent to all subscribed clients that an
	  * operation has failed or has been cancelled, together with the current
	  * {@link #status}.
	  */
	private void broadcastError(final String filename, final String playlist_id) {
		final Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
		// The status is sent by name, so receivers must map it back with PlaylistStatus.valueOf.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlist_id != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist_id);
		broadcaster.sendBroadcast(intent);
	}
	
	/**
	  * Returns the current playlist.
	  */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	  * Checks the persisted status for an expansion in progress.
	  */
	static boolean isExpanding(final ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}
	
	/**
	  * Checks the persisted status for loading or expanding in progress.
	  */
	static boolean isLoading(final ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		// EXPANDING counts as loading here and as saving in isSaving, because an expansion may end
		// by saving.
		return ((status == PlaylistStatus.LOADING)  || (status == PlaylistStatus.EXPANDING));
	}
	
	/**
	  * Checks the persisted status for saving or expanding in progress.
	  */
	static boolean isSaving(final ContextWrapper cw) {
		final PlaylistStatus status = readStatus(cw);
		return ((status == PlaylistStatus.SAVING)  || (status == PlaylistStatus.EXPANDING));
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// broadcaster must be set before any intent reaches onHandleIntent, which sends every
		// result through it.
		broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// A loader is cancelled only while opening or loading. A save in progress is left to
		// finish.
		if ((status != PlaylistStatus.SAVING)   && (storage != null)
		        && (storage.isPending() || storage.isRunning()))
			storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (expander != null) {
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted first, so isLoading reports it even while the filename is
				// being checked.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if ((filename == null)  || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				final Playlist playlist = loadPlaylist(filename, max_age_millisecs);
				// Cancellation wins over a successful load: the loaded playlist is dropped and
				// CANCELLED_LOADING is broadcast. The expander field remains from any earlier
				// EXPAND on this instance, so its cancelled state counts as well.
				if (cancelled  || ((storage != null)   && storage.isCancelled())
				        || ((expander != null)   && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_LOADED);
						broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced only on a successful, uncancelled load.
						setCurrentPlaylist(playlist);
						broadcast.putExtra(EXTRA_FILENAME, filename);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcaster.sendBroadcast(broadcast);
					}
				} else {
					final Intent broadcast = new Intent();
					broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
					broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
					// The status here is the reason for the failure, such as STALE, NOT_FOUND or
					// ERROR_LOADING.
					broadcast.putExtra(EXTRA_STATUS, status.name());
					broadcast.putExtra(EXTRA_FILENAME, filename);
					broadcaster.sendBroadcast(broadcast);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist cur_playlist = getCurrentPlaylist();
				if (cur_playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlist_id = cur_playlist.id;
				Playlist exp_playlist = null;
				// All four resource ids default to 0. getStringArray throws
				// Resources.NotFoundException for an id that names no array, so senders must
				// supply each one.
				final int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// "".equals(null) is false, so a missing filename with the save flag still asks
				// for a save. savePlaylist then reports ERROR_SAVING.
				final boolean save = ((!"".equals(filename))  && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, cur_playlist.id);
					return;
				} else {
					final Resources res = getResources();
					if (res != null) {
						expander = new Playlist.PlaylistExpander(cur_playlist.id, cur_playlist.name);
						if (expander != null) {
							final String[] files = res.getStringArray(files_res_id);
							final String[] titles = res.getStringArray(titles_res_id);
							final String[] descriptions = res.getStringArray(descriptions_res_id);
							final String[] track_types = res.getStringArray(track_types_res_id);
							expander.description = cur_playlist.description;
							expander.imageUrl = cur_playlist.imageUrl;
							expander.author = cur_playlist.author;
							expander.version = cur_playlist.version;
							exp_playlist = expander.expand(files, titles, descriptions, track_types).build();
						}
					}
				}
				if ((expander != null)  && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist_id);
					return;
				}
				if (exp_playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the expanded playlist. currentPlaylist is switched to
					// it just below.
					AudioService.onPlaylistExpanded(exp_playlist);
					if (exp_playlist != null) {
						final Intent broadcast = new Intent();
						broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
						broadcast.addCategory(android.content.Intent.CATEGORY_DEFAULT);
						setCurrentPlaylist(exp_playlist);
						broadcast.putExtra(EXTRA_PLAYLIST_ID, exp_playlist.id);
						broadcaster.sendBroadcast(broadcast);
					}
					// Saving comes after the EXPANDED broadcast, so clients see it before SAVED or
					// a save error.
					if (save)
						savePlaylist(exp_playlist, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// With no current playlist, savePlaylist overwrites SAVING with ERROR_SAVING and
				// broadcasts an error.
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int start_id) {
		// Cancel is handled here on the main thread because queued intents wait for the running
		// one. The volatile flags make the change visible to the worker thread. The intent is
		// still passed on, and onHandleIntent ignores it.
		if ((intent != null)  && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (storage != null)
				storage.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, start_id);
	}
	
}
