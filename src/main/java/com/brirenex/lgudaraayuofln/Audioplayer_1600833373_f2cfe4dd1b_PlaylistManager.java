/*
 * An IntentService that loads, expands and saves one playlist on its worker thread, reports each
 * outcome by local broadcast, and writes a status name to private shared preferences so that other
 * components can query it through the static readers. LOAD reads a file through
 * Playlist.PlaylistLoader, checks its age, and stores the result in the static currentPlaylist.
 * EXPAND builds a larger playlist from four string-array resources plus that current playlist, and
 * can then save it. SAVE writes the current playlist to a named file. EXPAND and SAVE therefore
 * need an earlier LOAD, EXPAND or setCurrentPlaylist call. CANCEL is acted on in onStartCommand on
 * the main thread, so it can flag the loader and expander that the worker is using.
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

public class Audioplayer_1600833373_f2cfe4dd1b_PlaylistManager extends IntentService {
	private static final String ACTION_LOAD = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager.action.CANCEL";

	private static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String STATUS = "STATUS";
	private static final String PREFERENCES_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager";

	public static final String ACTION_PLAYLIST_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String ACTION_PLAYLIST_EXPANDED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String ACTION_PLAYLIST_ERROR = "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b.PlaylistManager.broadcast.ERROR";

	/**
	 * Static, so it outlives each service instance; it is replaced only after a successful load or
	 * expand, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	private LocalBroadcastManager broadcaster;

	/**
	 * Written on the main thread by CANCEL and read on the worker thread, hence volatile; once
	 * set, every later intent this instance handles sees it.
	 */
	private volatile boolean cancelled;
	/**
	 * Mirrors the last value passed to putStatus; broadcastError sends its name as the STATUS
	 * extra.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in fields so that onStartCommand and onDestroy, which run on the main thread, can reach
	 * the worker's current loader and expander.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	public static String getActionPrefix() {
		// Matches the prefix of every ACTION_ constant here, including the broadcast actions, so a
		// receiver can recognise this service's actions by prefix.
		return "com.brirenex.lgudaraayuofln.Audioplayer_1600833373_f2cfe4dd1b" + ".PlaylistManager.";
	}

	public Audioplayer_1600833373_f2cfe4dd1b_PlaylistManager() {
		super("Audioplayer_1600833373_f2cfe4dd1b_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Local broadcasts stay inside the app process.
		broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While a save is in progress the loader is not marked cancelled, so the file write is
		// allowed to finish; the expander is cancelled regardless.
		if ((status != PlaylistStatus.SAVING)) {
			// Not cancelled while saving
			if (loader != null && (loader.isPending() || loader.isRunning())) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();

			// onStartCommand runs before the intent is queued, so a cancel takes effect while an
			// earlier intent is still running on the worker; the queued copy then reaches the
			// empty CANCEL branch.
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (expander != null) expander.cancel();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();

			if (ACTION_LOAD.equals(action)) {
				status = PlaylistStatus.LOADING;
				putStatus(STATUS, status);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Default is 24 × 60 × 60 × 1000 = 86,400,000 ms; createLoadIntent passes 0, which
				// loadPlaylist treats as no age limit.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L); // 24 hours

				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// A result is dropped if cancellation reached the service flag, the loader or
					// the expander, and the outcome is reported as CANCELLED_LOADING instead.
					if (!cancelled && (loader == null || !loader.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								// Broadcast intent
								Intent outIntent = new Intent();
								outIntent.setAction(ACTION_PLAYLIST_LOADED);
								outIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								outIntent.putExtra(EXTRA_FILENAME, filename);
								outIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcaster.sendBroadcast(outIntent);
							}
						} else {
							// Broadcast intent
							Intent outIntent = new Intent();
							outIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
							outIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This status is whatever loadPlaylist left: NOT_FOUND, STALE or
							// ERROR_LOADING.
							outIntent.putExtra(EXTRA_STATUS, status.name());
							outIntent.putExtra(EXTRA_FILENAME, filename);
							broadcaster.sendBroadcast(outIntent);
						}
					} else {
						status = PlaylistStatus.CANCELLED_LOADING;
						putStatus(STATUS, status);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename never reaches the loader.
					status = PlaylistStatus.ERROR_LOADING;
					putStatus(STATUS, status);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				status = PlaylistStatus.EXPANDING;
				putStatus(STATUS, status);

				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					final String playlistId = playlist.id;

					// A missing id reads as 0, which is not a valid resource id, so the sender
					// must supply all four.
					final int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Example: an empty filename forces false; a null filename still reads the
					// flag, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = ("".equals(filename) ? false
							: intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist expandedPlaylist = null;

					if (cancelled) {
						status = PlaylistStatus.CANCELLED_EXPANDING;
						putStatus(STATUS, status);
						broadcastError(null, playlist.id);
						return;
					} else {
						Resources res = getResources();
						if (res != null) {
							// Stored before expand runs so that a CANCEL arriving mid-expansion
							// can call cancel on it.
							expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (expander != null) {
								final String[] files = res.getStringArray(filesResID);
								final String[] titles = res.getStringArray(titlesResID);
								final String[] descriptions = res.getStringArray(descriptionsResID);
								final String[] trackTypes = res.getStringArray(trackTypesResID);

								// Carries the source playlist's description, settings, options and
								// extras over into the expanded one.
								expander.description = playlist.description;
								expander.settings = playlist.settings;
								expander.options = playlist.options;
								expander.extras = playlist.extras;

								expandedPlaylist = expander.expand(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Checked after expand returns, because cancellation can happen during the
					// expansion itself.
					if (expander != null && expander.isCancelled()) {
						status = PlaylistStatus.CANCELLED_EXPANDING;
						putStatus(STATUS, status);
						broadcastError(null, playlistId);
					} else {
						if (expandedPlaylist != null) {
							status = PlaylistStatus.EXPANDED;
							putStatus(STATUS, status);

							// Tell the service
							AudioService.onPlaylistExpanded(expandedPlaylist);

							if (expandedPlaylist != null) {
								// Broadcast intent
								Intent outIntent = new Intent();
								outIntent.setAction(ACTION_PLAYLIST_EXPANDED);
								outIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = expandedPlaylist;
								outIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
								broadcaster.sendBroadcast(outIntent);
							}

							// Runs after the EXPANDED broadcast, so receivers see EXPANDED first
							// and then SAVED or ERROR with status ERROR_SAVING.
							if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);
						} else {
							status = PlaylistStatus.ERROR_EXPANDING;
							putStatus(STATUS, status);
							broadcastError(null, playlistId);
						}
					}
				} else {
					status = PlaylistStatus.ERROR_EXPANDING;
					putStatus(STATUS, status);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				status = PlaylistStatus.SAVING;
				putStatus(STATUS, status);

				// A null current playlist or a missing filename ends in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}

	private void savePlaylist(Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			status = PlaylistStatus.ERROR_SAVING;
			putStatus(STATUS, status);
			broadcastError(filename, null);
		} else {
			status = PlaylistStatus.SAVING;
			putStatus(STATUS, status);
			// Replaces any earlier loader. Because status is SAVING here, onDestroy leaves this
			// loader alone.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					status = PlaylistStatus.SAVED;
					putStatus(STATUS, status);
					broadcastSaved(filename);
				} catch (IOException e) {
					e.printStackTrace();
					status = PlaylistStatus.ERROR_SAVING;
					putStatus(STATUS, status);
					broadcastError(filename, null);
				}
			}
		}
	}

	static Intent createLoadIntent(Context context, final String filename) {
		// An explicit component intent; maxAge 0 means a file of any age counts as FRESH.
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1600833373_f2cfe4dd1b_PlaylistManager.class);

		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

		return intent;
	}

	static void setCurrentPlaylist(final Playlist playlist) {
		currentPlaylist = playlist;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	private Playlist loadPlaylist(final String filename, long maxAge) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// Taken before load, so the time spent loading does not add to the age.
				final long now = System.currentTimeMillis();

				loader.load(this, filename);
				// A cancel without failure leaves status at LOADING and returns null; the caller
				// then reports CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					// Cancelled or failed: no playlist
					if (loader.hasFailed()) {
						status = PlaylistStatus.ERROR_LOADING;
						putStatus(STATUS, status);
					}
				} else {
					long age = now - loader.timestamp;

					// Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms old, age
					// exceeds maxAge, so the status becomes STALE and null is returned. A
					// timestamp in the future gives a negative age, which is also STALE unless
					// maxAge ≤ 0.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = loader.getPlaylist(this);
						status = PlaylistStatus.FRESH;
						putStatus(STATUS, status);

						// Tell the service
						AudioService.onPlaylistLoaded(playlist);
					} else {
						status = PlaylistStatus.STALE;
						putStatus(STATUS, status);
					}
				}
			} catch (FileNotFoundException e) {
				status = PlaylistStatus.NOT_FOUND;
				putStatus(STATUS, status);
			} catch (IOException e) {
				e.printStackTrace();
				status = PlaylistStatus.ERROR_LOADING;
				putStatus(STATUS, status);
			}
		}

		return playlist;
	}

	/**
	 * Reads the persisted status, so it works without a running service and reflects the last step
	 * written by any instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
	}

	private void broadcastError(final String filename, final String playlistId) {
		Intent outIntent = new Intent();
		outIntent.setAction(ACTION_PLAYLIST_ERROR);
		outIntent.addCategory(Intent.CATEGORY_DEFAULT);
		outIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) outIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null) outIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcaster.sendBroadcast(outIntent);
	}

	private void broadcastSaved(final String filename) {
		Intent outIntent = new Intent();
		outIntent.setAction(ACTION_PLAYLIST_SAVED);
		outIntent.addCategory(Intent.CATEGORY_DEFAULT);
		outIntent.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(outIntent);
	}

	/**
	 * commit writes synchronously on the worker thread, so the status is stored before the
	 * broadcast that follows is sent.
	 */
	private void putStatus(String key, PlaylistStatus value) {
		SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				editor.commit();
			}
		}
	}

	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

		if (prefs != null && prefs.contains(STATUS)) {
			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
			// constant; only putStatus writes this key here.
			playlistStatus = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return playlistStatus;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
}
