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
 * Loads, expands and saves {@link Playlist}s in a separate thread. This allows
 * the UI to remain responsive while loading occurs.
 * 
 * Loading a cached playlist, expanding an existing playlist or saving it -
 * these are all operations that should be done in a background thread if
 * possible.
 * 
 * This service provides a simple interface for these functions, along with
 * error checking. Intents are used for this purpose, with extra information
 * included in the intent's data fields as needed.
 */
public class Audioplayer_1600830540_bee0f9451c_PlaylistManager extends IntentService {

	/**
	 * Indicates a load-only request. The loaded playlist will be broadcast
	 * within the application using {@link #broadcastManager}. The playlist will
	 * remain available through the static {@link #currentPlaylist} field.
	 * 
	 * First string extra is the filename to load the playlist from. A second
	 * long extra contains the number of milliseconds something is considered
	 * valid before dismissing it as stale. If this extra is <code>0</code>, no
	 * staleness check will be performed. The default is 1 day.
	 * 
	 * Broadcast actions indicating successful results are
	 * {@link #BROADCAST_PLAYLIST_LOADED}
	 */
	public static final String ACTION_LOAD = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.action.LOAD";

	/**
	 * Expands the current playlist using the tracks defined in named
	 * resources. After expanding, it may be saved to a file (see
	 * {@link #EXTRA_FILENAME} and {@link #EXTRA_SAVE_AFTER_EXPANDING}).
	 * 
	 * Expects these additional extras:
	 * <ul>
	 * <li>a resource id for the list of filenames for the tracks to append.
	 * (extra {@link #EXTRA_FILES_RES_ID})
	 * <li>a resource id for the list of titles for the tracks to append (extra
	 * {@link #EXTRA_TITLES_RES_ID})
	 * <li>a resource id for the list of descriptions for the tracks to append
	 * (extra {@link #EXTRA_DESCRIPTIONS_RES_ID})
	 * <li>a resource id for the list of track types for the tracks to append
	 * (extra {@link #EXTRA_TRACK_TYPES_RES_ID})
	 * <li>a string for the filename to save the playlist to after expanding
	 * <li>a boolean telling whether to save after expanding
	 * </ul>
	 * 
	 * Broadcast actions indicating successful results are
	 * {@link #BROADCAST_PLAYLIST_EXPANDED}.
	 */
	public static final String ACTION_EXPAND = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.action.EXPAND";

	/**
	 * Saves the current playlist to a file.
	 * 
	 * Expects 1 additional extra:
	 * <ul>
	 * <li>a filename to save the playlist to</li>
	 * </ul>
	 * 
	 * Broadcast actions indicating successful results are
	 * {@link #BROADCAST_PLAYLIST_SAVED}.
	 */
	public static final String ACTION_SAVE = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.action.SAVE";

	/**
	 * Cancels any playlist operation in process.
	 * 
	 * A cancelled load or expand is reported with {@link #BROADCAST_ERROR},
	 * carrying the status CANCELLED_LOADING or CANCELLED_EXPANDING.
	 */
	public static final String ACTION_CANCEL = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.action.CANCEL";

	/**
	 * A string indicating a filename to load a playlist from or save it to.
	 */
	public static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";

	/**
	 * An int indicating a resource id of a list of filenames to add to the
	 * current playlist.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";

	/**
	 * An int indicating a resource id of a list of titles to add to the current
	 * playlist.
	 */
	public static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";

	/**
	 * An int indicating a resource id of a list of descriptions to add to the
	 * current playlist.
	 */
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	/**
	 * An int indicating a resource id of a list of corresponding track types to
	 * add to the current playlist.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * A long indicating the number of milliseconds to consider a previously
	 * cached playlist as stale.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * A boolean indicating if the playlist should be saved after expanding.
	 */
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * An indication the action was a success, indicating that a playlist has
	 * been loaded.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.broadcast.PLAYLIST_LOADED";

	/**
	 * An indication the action was a failure, indicating that a playlist could
	 * not be loaded.
	 */
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	/**
	 * An indication a playlist has been saved.
	 */
	public static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.broadcast.PLAYLIST_SAVED";

	/**
	 * An indication a playlist has been expanded with additional tracks.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * An indication of an error condition, which may supply a
	 * {@link #EXTRA_FILENAME}, {@link #EXTRA_PLAYLIST_ID}, and/or
	 * {@link #EXTRA_STATUS}, depending on the source of the error.
	 */
	public static final String BROADCAST_ERROR = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.broadcast.ERROR";

	/**
	 * Used in broadcasts for extras from operations.
	 */
	public static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";

	/**
	 * Used in broadcasts and operations to contain the unique id of a playlist.
	 */
	public static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Shared by every caller through getCurrentPlaylist, and static, so it outlives each service
	 * instance. It is replaced only after a successful load or expand.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The field and the copy in shared preferences must stay equal; setStatus writes both, and the
	 * static readers see only the copy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// thread safe cancel flag
	private volatile boolean cancelled;

	// used when loading
	private volatile Playlist.PlaylistLoader loader;

	// volatile, since controlling thread can cancel expanding while executing
	private volatile Playlist.PlaylistExpander expander;

	// for convenience, a broadcast manager
	private LocalBroadcastManager broadcastManager;

	static final String PREFIX = "com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.";

	public Audioplayer_1600830540_bee0f9451c_PlaylistManager() {
		super("Audioplayer_1600830540_bee0f9451c_PlaylistManager");
	}

	/**
	 * Creates an intent for use in {@link #ACTION_LOAD}. Sets a max-age of
	 * <code>0</code>, so no staleness check is performed.
	 * 
	 * @param context
	 *            a context used in {@link Intent}
	 * @param filename
	 *            the name of the file
	 * 
	 * @return an {@link Intent} for loading a playlist
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// The explicit component means only this service receives the intent. A max age of 0 turns
		// the staleness check off in loadPlaylist.
		final Intent result = new Intent(
				"com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager.action.LOAD", null,
				context, Audioplayer_1600830540_bee0f9451c_PlaylistManager.class);
		result.putExtra(EXTRA_FILENAME, filename);
		result.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return result;
	}

	/**
	 * Returns null when the load is cancelled, fails, finds no file or finds a stale file; status
	 * tells these cases apart. Only a fresh result is read and passed to AudioService.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist result = null;
		// Kept in a field so onStartCommand and onDestroy can cancel it from another thread.
		if ((loader = new Playlist.PlaylistLoader()) != null) {
			try {
				// Taken before open, so time spent opening does not count toward the playlist's
				// age.
				final long befMillis = System.currentTimeMillis();
				loader.load(this, filename);
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Example: created 3600000 ms before the call with max age 86400000 gives
					// FRESH. A negative age, meaning created after the call started, is STALE
					// unless the max age is 0 or less.
					final long msSinceCreated = befMillis - loader.timestamp;
					if (maxAgeMillis <= 0
							|| (msSinceCreated >= 0 && msSinceCreated <= maxAgeMillis)) {
						result = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(result);
					} else
						setStatus(PlaylistStatus.STALE);
				} else if (loader.hasFailed())
					setStatus(PlaylistStatus.ERROR_LOADING);
			} catch (FileNotFoundException fnfe) {
				// A missing file gets its own status, which the NOT_LOADED broadcast carries.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Reads the status persisted by setStatus, so it works without a running instance. Returns
	 * UNKNOWN when nothing was ever stored. A stored name that matches no PlaylistStatus constant
	 * makes valueOf throw.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		final PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// File name and "STATUS" key must match saveStatus and setStatus.
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
			return PlaylistStatus.valueOf(prefs.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));

		return result;
	}

	public static String getPrefix() {
		return PREFIX;
	}

	static void setCurrentPlaylist(final Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * A null playlist, or a null or empty filename, skips writing and ends in ERROR_SAVING with an
	 * error broadcast. The error broadcast carries no filename extra when the filename is null.
	 * The loader field is replaced by the writer, so a cancel reaches the write.
	 */
	private void savePlaylist(final Playlist toSave, final String filename) {
		// if any part of finding the playlist, filename, or calling the save
		// fails, it returns an error
		if (toSave != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			loader = new Playlist.PlaylistLoader(toSave);
			if (loader == null)
				return;

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				// Return here so a successful save does not fall through to the error path.
				broadcastSaved(filename);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Every status change is persisted at once, so static checks in other components see it.
	 */
	private void setStatus(final PlaylistStatus value) {
		status = value;
		saveStatus("STATUS", value);
	}

	private void broadcastSaved(final String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * commit writes synchronously, which is fine here because callers run on the worker thread.
	 */
	private void saveStatus(final String key, final PlaylistStatus value) {
		final SharedPreferences prefs = getSharedPreferences(
				"com.brirenex.lgudaraayuofln.Audioplayer_1600830540_bee0f9451c.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(key, value.name());
				edit.commit();
			}
		}
	}

	/**
	 * EXTRA_STATUS comes from the current field, so setStatus must be called before this.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Like the other is* checks, this reads the persisted status, not the field.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
		final PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// store instance of broadcast manager
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// stop a running loader, unless a save is in progress
		if (status != PlaylistStatus.SAVING && loader != null)
			if (loader.isPending() || loader.isRunning())
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		// cancel expander if executing in background
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, in arrival order.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				// initialize status
				setStatus(PlaylistStatus.LOADING);

				Playlist loaded = null;

				// read action arguments
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, the max age defaults to 86400000 ms, which is 24 hours.
				final long maxAgeMilliSecs = intent.getLongExtra(
						EXTRA_MAX_AGE_MILLISECS, 86400000L);
				// Rejected before LOADING work starts. The error broadcast carries ERROR_LOADING.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				loaded = loadPlaylist(filename, maxAgeMilliSecs);

				// A cancel seen through the flag, the loader or the expander turns the result into
				// CANCELLED_LOADING. The flag is never cleared, so every later request handled by
				// this instance also reports cancellation.
				if (!cancelled
						&& (loader == null || !loader.isCancelled())
						&& (expander == null || !expander.isCancelled())) {
					// if not cancelled
					if (loaded == null) {
						final Intent failedIntent = new Intent();
						failedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries NOT_FOUND, STALE or ERROR_LOADING, whichever loadPlaylist set.
						failedIntent.putExtra(EXTRA_STATUS, status.name());
						failedIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(failedIntent);
					} else {
						final Playlist copy = loaded;
						if (copy != null) {
							final Intent successIntent = new Intent();
							successIntent
									.setAction(BROADCAST_PLAYLIST_LOADED);
							successIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before broadcasting, so receivers calling
							// getCurrentPlaylist get the new playlist.
							currentPlaylist = loaded;
							successIntent.putExtra(EXTRA_FILENAME, filename);
							successIntent.putExtra(EXTRA_PLAYLIST_ID,
									copy.id);
							broadcastManager.sendBroadcast(successIntent);
						}
					}
				} else {
					// loading was cancelled
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// mark the start
				setStatus(PlaylistStatus.EXPANDING);

				// the current playlist is the source to expand
				final Playlist source = currentPlaylist;
				// Expanding needs a playlist that was already loaded. This error has no filename
				// or id extra.
				if (source == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				boolean saveAfter = false;
				String filename = null;
				Playlist target = null;

				// pull out some extras for arrays
				final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesId = intent
						.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsId = intent.getIntExtra(
						EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesId = intent.getIntExtra(
						EXTRA_TRACK_TYPES_RES_ID, 0);

				// extra that is optional
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename passes this check. If the flag is also set, savePlaylist then
				// reports ERROR_SAVING after a successful expand.
				saveAfter = !"".equals(filename)
						&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
								false);

				// bail if user wants to cancel currently
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;
				}

				else if (source != null) {
					final Resources resources = getResources();
					// Stored in the field so a cancel from onStartCommand can reach it while
					// tracks are added.
					if (resources != null
							&& ((expander = new Playlist.PlaylistExpander(
									source.id, source.name)) != null)) {
						// get string arrays
						final String files[] = resources
								.getStringArray(filesId);
						final String titles[] = resources
								.getStringArray(titlesId);
						final String descriptions[] = resources
								.getStringArray(descriptionsId);
						final String trackTypes[] = resources
								.getStringArray(trackTypesId);

						// expand into a new playlist, copying title/etc. from
						// current one
						expander.name = source.name;
						expander.author = source.author;
						expander.description = source.description;
						expander.imageUrl = source.imageUrl;
						target = expander.expand(files, titles, descriptions,
								trackTypes).build();
					}
				}

				// cancelled? broadcast explanation and exit
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, source.id);
					return;
				}

				// finish up
				if (target != null) {
					// mark status
					setStatus(PlaylistStatus.EXPANDED);

					// notify the audio service
					AudioService.onPlaylistExpanded(target);

					// build an intent to report the playlist is expanded
					if (target != null) {
						final Intent expandedIntent = new Intent();
						expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = target;
						expandedIntent.putExtra(EXTRA_PLAYLIST_ID, target.id);
						broadcastManager.sendBroadcast(expandedIntent);
					}

					// save if requested
					if (saveAfter)
						savePlaylist(target, filename);
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, source.id);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				// get the playlist, and save it to indicated filename
				final Playlist toSave = currentPlaylist;
				// A null or empty filename ends in ERROR_SAVING inside savePlaylist.
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(toSave, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// not currently using cancel action. cancelling done from
				// on-start command
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued. A cancel must act here, because a
	 * queued cancel would wait until the current job finishes. The cancel intent is still passed
	 * on and later reaches the empty branch in onHandleIntent.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null)
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null)
					expander.cancel();
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
