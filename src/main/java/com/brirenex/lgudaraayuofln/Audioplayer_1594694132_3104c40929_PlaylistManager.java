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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p/>
 */
public class Audioplayer_1594694132_3104c40929_PlaylistManager extends IntentService {
	// Flags that indicate what Intent action to perform.
	private static final String ACTION_PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1594694132_3104c40929.PlaylistManager.";
	/**
	 * Actions are the prefix plus a fixed suffix and are matched by exact string equality in
	 * onHandleIntent and onStartCommand, so changing a suffix breaks any caller that builds its
	 * own intents.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	// Broadcast messages sent by this service in BroadcastReceivers.
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";

	// Intent extras.
	private static final String EXTRA_PREFIX = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";

	// Shared preferences name and keys.
	private static final String PREFERENCES_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1594694132_3104c40929.PlaylistManager";
	/**
	 * The status is stored as the enum constant's name and read back with valueOf, so renaming a
	 * PlaylistStatus constant makes an already stored value throw IllegalArgumentException in
	 * getStatus.
	 */
	private static final String KEY_STATUS = "STATUS";

	// The current playlist, used when expanding or saving.
	private static Playlist currentPlaylist = null;

	// Volatile so we can safely share these across threads
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * Set to true on the main thread in onStartCommand and read on the worker thread. It is never
	 * reset, so it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistExpander expander;

	// LocalBroadcastManager that sends our broadcast Intents
	private LocalBroadcastManager broadcaster;

	public Audioplayer_1594694132_3104c40929_PlaylistManager() {
		super("Audioplayer_1594694132_3104c40929_PlaylistManager");
	}

	/**
	 * Creates an Intent to tell this service to load a playlist. The file will
	 * be loaded regardless of its age.
	 *
	 * @param context  The application or activity context.
	 * @param filename The path to the playlist file in the device's storage.
	 * @return The Intent. To send it to the service, call
	 * context.startService(intent).
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(ACTION_LOAD, null, context,
			Audioplayer_1594694132_3104c40929_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 skips the age check in loadPlaylist. Without this extra, onHandleIntent
		// would default to one day.
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Loads the playlist file.
	 *
	 * @param filename     The pathname of the playlist file to load.
	 * @param maxAgeMillis The maximum age of the file, in milliseconds. If the
	 *                     file is created more than this long ago, it won't be loaded. If
	 *                     this parameter is 0, the file will be loaded regardless of its
	 *                     age.
	 * @return The playlist if it was successfully loaded. If the file doesn't
	 * exist, can't be read, is stale (i.e., created more than
	 * {@code maxAgeMillis} milliseconds ago) or loading was cancelled,
	 * the method returns null. The outcome is recorded in the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// Kept in a field so onStartCommand and onDestroy can cancel it from the main thread while
		// it runs.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				long nowMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Age is measured from a time taken just before opening the file. With
					// maxAgeMillis 86,400,000 (one day), a file created 90,000,000 ms ago is STALE
					// and is not read. A negative age (creation time in the future) is also STALE
					// when a limit is set.
					long ageMillis = nowMillis - loader.timestamp;
					if ((maxAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxAgeMillis))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is notified before onHandleIntent sets currentPlaylist and
						// sends the loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// This catch must come before the IOException catch, since FileNotFoundException
				// is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Gets the status of the playlist loading.
	 *
	 * @param contextWrapper The application.
	 * @return The {@code PlaylistStatus} enumeration.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		// If the status is not set, then we're in limbo, and must assume that
		// the playlist has not been processed.
		PlaylistStatus contextStatus = PlaylistStatus.UNKNOWN;

		// The status is stored in the shared preferences file.
		SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME,
			Context.MODE_PRIVATE);
		// Returns UNKNOWN when the key is absent. A stored string that is not a constant name
		// throws IllegalArgumentException.
		if ((preferences != null) && (preferences.contains(KEY_STATUS))) {
			contextStatus = PlaylistStatus.valueOf(preferences.getString(KEY_STATUS,
				PlaylistStatus.UNKNOWN.name()));
		}

		return contextStatus;
	}

	/**
	 * Gets the prefix for the actions sent by and received by this service.
	 *
	 * @return The prefix as a String.
	 */
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	/**
	 * Sets the current playlist.
	 *
	 * @param playlist The playlist, or null if we have no current playlist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		// Static, so it is shared by every instance in the process. It is not persisted and is
		// lost when the process ends.
		currentPlaylist = playlist;
	}

	/**
	 * Saves the playlist with the given filename.
	 *
	 * @param playlist The playlist to save. If this parameter is null, or the
	 *                 filename is null or empty, or saving fails, an error is
	 *                 broadcast.
	 * @param filename The path where the playlist will be saved, in the device's
	 *                 storage.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist, or a null or empty filename, skips saving and falls through to
		// ERROR_SAVING.
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					// Returning here skips the error reporting below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached on invalid input or an IOException. The broadcast filename may be null.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the status of the playlist loading.
	 *
	 * @param status The {@code PlaylistStatus} enumeration.
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError reads it. The preferences copy lets the
		// static queries read the status without a service instance.
		this.status = status;
		persistStatus(KEY_STATUS, status);
	}

	/**
	 * Broadcasts that the playlist has been saved.
	 *
	 * @param filename The playlist's filename.
	 */
	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Stores the playlist loading status. If this method encounters a problem,
	 * it fails silently. We do this so the class performs as expected even if
	 * it cannot read the shared preferences.
	 *
	 * @param key   The key of the item in the preferences.
	 * @param value The current {@code PlaylistStatus} value.
	 */
	private void persistStatus(String key, PlaylistStatus value) {
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME,
			Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit blocks until the write finishes. Its boolean result is ignored.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts that an error has occurred.
	 *
	 * @param filename   The playlist's filename.
	 * @param playlistId The playlist's ID.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reads the field, so callers must call setStatus before calling this.
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(intent);
	}

	/**
	 * Gets the current {@code Playlist}. It is null if no playlist has been
	 * loaded, expanded or set in the current process.
	 *
	 * @return The playlist.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Queries whether or not the currently loaded playlist is being expanded.
	 *
	 * @param contextWrapper The application or current activity.
	 * @return True if it is, false if it isn't.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		// If we're expanding a playlist, indicate that this class is busy.
		if (getStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
			return true;
		}
		// Otherwise, indicate that this class is not busy.
		return false;
	}

	/**
	 * Queries whether or not a playlist is being loaded or expanded.
	 *
	 * @param contextWrapper The application or current activity.
	 * @return True if a playlist is being loaded or expanded; if no playlist is
	 * being loaded or expanded, false.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		// If we're loading or expanding a playlist, indicate that this class is
		// busy.
		PlaylistStatus status = getStatus(contextWrapper);
		if ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING)) {
			return true;
		}

		// Otherwise, indicate that this class is not busy.
		return false;
	}

	/**
	 * Queries whether or not a playlist is being saved or expanded.
	 *
	 * @param contextWrapper The application or current activity.
	 * @return True if a playlist is being saved or expanded; if no playlist is
	 * being saved or expanded, false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		// If we're saving or expanding a playlist, indicate that this class is
		// busy.
		PlaylistStatus status = getStatus(contextWrapper);
		if ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING)) {
			return true;
		}

		// Otherwise, indicate that this class is not busy.
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs before any intent is handled, so every broadcast helper relies on this
		// being set.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// If we're in the middle of loading or expanding the playlist, stop it.
		if (status != PlaylistStatus.SAVING) {
			// Loader cancellation is skipped while saving, so a save in progress is not abandoned.
			if ((loader != null) && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Playlist playlist;
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored before validation, so isLoadingOrExpanding reports busy for
				// the whole request.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default is 24*60*60*1000 = 86,400,000 ms. The cast makes the multiplication
				// use long arithmetic.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					(long) 24 * 60 * 60 * 1000);
				if ((filename == null) || ("".equals(filename))) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked first because a cancelled load also returns null.
					// This reports it as CANCELLED_LOADING rather than NOT_LOADED.
					if (cancelled || ((loader != null) && loader.isCancelled())
						|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcaster.sendBroadcast(playlistNotLoadedIntent);
					} else {
						if (playlist != null) {
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so receivers that call getCurrentPlaylist
							// see the new playlist.
							currentPlaylist = playlist;
							playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							playlistLoadedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcaster.sendBroadcast(playlistLoadedIntent);
						}
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Get the parameters we need to do our expansion.
				Playlist sourcePlaylist = currentPlaylist;
				if (sourcePlaylist != null) {
					String playlistId = sourcePlaylist.id;
					// Every resource id must be supplied. 0 is not a valid resource id, and
					// getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then reports ERROR_SAVING.
					boolean save = ((!"".equals(filename)) && (intent.getBooleanExtra(
						EXTRA_SAVE_AFTER_EXPANDING, false)));

					// If the user cancelled this task, stop.
					playlist = null;
					// Cancellation is checked once before expanding and again afterwards through
					// expander.isCancelled.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						return;
					} else if (sourcePlaylist != null) {
						// Expand the playlist.
						Resources resources = this.getResources();
						if (resources != null) {
							expander = new Playlist.PlaylistExpander(sourcePlaylist.id,
								sourcePlaylist.name);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.author = sourcePlaylist.author;
								expander.link = sourcePlaylist.link;
								expander.imageUrl = sourcePlaylist.imageUrl;
								expander.category = sourcePlaylist.category;
								playlist = expander.expand(files, titles, descriptions,
									trackTypes).build();
							}
						}
					}

					// If the user cancelled this task, stop.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							setStatus(PlaylistStatus.EXPANDED);
							AudioService.onPlaylistExpanded(playlist);
							if (playlist != null) {
								Intent expandedPlaylistIntent = new Intent();
								expandedPlaylistIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
								expandedPlaylistIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before broadcasting, so receivers see the expanded playlist.
								currentPlaylist = playlist;
								expandedPlaylistIntent.putExtra(EXTRA_PLAYLIST_ID,
									playlist.id);
								broadcaster.sendBroadcast(expandedPlaylistIntent);
							}
							// Saving runs after the EXPANDED broadcast, so the status moves on to
							// SAVING and then SAVED or ERROR_SAVING.
							if (save) {
								// Store the expanded playlist if requested.
								savePlaylist(playlist, filename);
							}
						}
					}
				} else {
					// No current playlist exists, so the error carries neither a filename nor a
					// playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// SAVING is set here and again inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				playlist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If this service is asked to cancel, stop any running work.
		if (intent != null) {
			// Handled here on the main thread because onHandleIntent may be busy with another job.
			// The cancel intent still reaches the queue through super, and onHandleIntent ignores
			// it there.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// After stopSelf, onDestroy runs and repeats the cancellation of any running
				// loader or expander.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
