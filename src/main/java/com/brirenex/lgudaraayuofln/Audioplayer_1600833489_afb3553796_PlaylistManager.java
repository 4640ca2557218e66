/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus both in a
 * field and in private SharedPreferences, so other components can query progress statically
 * through getStatus and the is... helpers. A successful load or expand stores the result in a
 * static field before broadcasting, and receivers fetch it with getLoadedPlaylist. Expand and save
 * both work on that stored playlist, so a load must come first. Cancel requests are caught in
 * onStartCommand on the main thread and reach the running loader or expander through volatile
 * fields.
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

public class Audioplayer_1600833489_afb3553796_PlaylistManager extends IntentService {
	/**
	 * Action strings matched in onHandleIntent and onStartCommand; within this class only
	 * ACTION_LOAD has a builder, createLoadIntent.
	 */
	private static final String ACTION_SAVE = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager.action.SAVE";
	private static final String ACTION_LOAD = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager.action.EXPAND";
	private static final String ACTION_CANCEL = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager.action.CANCEL";

	/**
	 * Actions of the local broadcasts sent back to receivers; the error and not-loaded broadcasts
	 * carry the status name under EXTRA_STATUS.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys shared by request intents and result broadcasts; the four *_RES_ID extras name
	 * string-array resources read during expansion, and each defaults to 0 when absent.
	 */
	private static final String EXTRA_FILENAME = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_STATUS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Name of the private preferences file that holds the persisted status under
	 * SHARED_PREF_STATUS.
	 */
	private static final String SHARED_PREFS_NAME = "com.brirenex.lgudaraayuofln.Audioplayer_1600833489_afb3553796.PlaylistManager";
	private static final String SHARED_PREF_STATUS = "STATUS";

	/**
	 * Volatile because onStartCommand and onDestroy run on the main thread and cancel this loader
	 * while onHandleIntent may be using it on the worker thread; the same holds for expander.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private LocalBroadcastManager broadcastManager;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Mirror of the last value passed to setStatus; broadcastError and playlistNotLoaded read it
	 * to fill EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel request in onStartCommand and checked by the load and expand paths of
	 * onHandleIntent.
	 */
	private volatile boolean cancelled;
	// last loaded or expanded playlist, handed to receivers through getLoadedPlaylist()
	private static Playlist loadedPlaylist;
	/**
	 * The name passed to IntentService labels its worker thread.
	 */
	public Audioplayer_1600833489_afb3553796_PlaylistManager() {
		super("Audioplayer_1600833489_afb3553796_PlaylistManager");
	}

	/**
	 * Returns null in three cases. If the loader is cancelled, the status is left as the caller
	 * set it. If the copy is too old, the status becomes STALE. On read errors or a failed loader
	 * it becomes NOT_FOUND or ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String pFilename, long pMaxAgeMillis) {
		// Loads the named playlist. Returns the Playlist object if successful, null otherwise.
		Playlist ret = null;
		PlaylistStatus lStatus = null;
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return ret;
		try {
			// The time is taken before loading, so the age is measured from the start of the
			// request.
			long lSysTime = System.currentTimeMillis();
			loader.load(this, pFilename);
			if (loader.isCancelled() || loader.hasFailed()){
				// can't proceed because of errors or cancelled request
				if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return ret;
			}
			// Example with a max of 3,600,000 ms: a copy 10,000 ms old passes, while one 4,000,000
			// ms old is stale. A timestamp later than lSysTime gives a negative age and also
			// counts as stale. A max of 0 or less skips the check entirely.
			long lAgeMillis = lSysTime - loader.timestamp;
			if (pMaxAgeMillis > 0 && (lAgeMillis < 0 || lAgeMillis > pMaxAgeMillis)) {
				// loaded playlist doesn't satisfy max age condition
				setStatus(PlaylistStatus.STALE);
				return ret;
			}
			ret = loader.getPlaylist(this);
			setStatus(PlaylistStatus.FRESH);
			// AudioService is told before onHandleIntent sends the loaded broadcast.
			AudioService.onPlaylistLoaded(ret);
		} catch (FileNotFoundException e) {
			lStatus = PlaylistStatus.NOT_FOUND;
		} catch (IOException e) {
			e.printStackTrace();
			lStatus = PlaylistStatus.ERROR_LOADING;
		}
		if (lStatus != null) {
			setStatus(lStatus);
		}
		return ret;
	}
	/**
	 * Reads the persisted status rather than the field, so it works from any component without a
	 * service instance; with no stored value it returns UNKNOWN. The stored value can outlive the
	 * service run that wrote it.
	 */
	static PlaylistStatus getStatus(ContextWrapper pContextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences lDefaultPrefs = pContextWrapper.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (lDefaultPrefs != null && lDefaultPrefs.contains(SHARED_PREF_STATUS)) {
			ret = PlaylistStatus.valueOf(lDefaultPrefs.getString(SHARED_PREF_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return ret;
	}

	/**
	 * Returns the preferences name with a trailing dot appended.
	 */
	public static String getPrefsName() {
		return SHARED_PREFS_NAME + ".";
	}
	static void setLoadedPlaylist(Playlist pPlaylist) {
		Audioplayer_1600833489_afb3553796_PlaylistManager.loadedPlaylist = pPlaylist;
	}
	/**
	 * Every status change is written through to preferences, so static queries see it; commit
	 * writes synchronously on the calling thread.
	 */
	private void setStatus(PlaylistStatus pStatus) {
		status = pStatus;
		saveStatus(SHARED_PREF_STATUS, status);
	}
	private void saveStatus(String pName, PlaylistStatus pStatus) {
		SharedPreferences lDefaultPrefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if (lDefaultPrefs == null) return;
		SharedPreferences.Editor lEditor = lDefaultPrefs.edit();
		if (lEditor == null)
			return;
		lEditor.putString(pName, pStatus.name());
		lEditor.commit();
	}
	/**
	 * Null or empty input fails at once with ERROR_SAVING. Otherwise the status goes SAVING then
	 * SAVED, followed by a saved broadcast. Any failure sends an error broadcast carrying the
	 * filename.
	 */
	private void savePlaylist(Playlist pPlaylist, String pFilename) {
		PlaylistStatus lStatus = null;
		if (pPlaylist == null || pFilename == null || "".equals(pFilename)) {
			lStatus = PlaylistStatus.ERROR_SAVING;
		} else {
			setStatus(PlaylistStatus.SAVING);
			// Also stored in the shared field so onDestroy can see it; onDestroy leaves the loader
			// alone while the status is SAVING.
			Playlist.PlaylistLoader lLoader = loader = new Playlist.PlaylistLoader(pPlaylist);
			if (lLoader == null) return;
			try {
				lLoader.save(this, pFilename); // save playlist
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(pFilename);
			} catch (IOException e ) {
				e.printStackTrace();
				lStatus = PlaylistStatus.ERROR_SAVING;
			}
		}
		if (lStatus != null) {
			setStatus(lStatus);
			broadcastError(pFilename, null);
		}
	}
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}

	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so any stored copy is
	 * accepted. An intent without this extra gets the 24-hour default in onHandleIntent.
	 */
	static Intent createLoadIntent(Context pContext, String pPlaylistFilename) {
		Intent ret = new Intent(ACTION_LOAD, null, pContext, Audioplayer_1600833489_afb3553796_PlaylistManager.class);
		ret.putExtra(EXTRA_FILENAME, pPlaylistFilename);
		ret.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return ret;
	}

	/**
	 * These checks read the persisted status, so they reflect each setStatus call made in
	 * onHandleIntent, even when asked from another component.
	 */
	static boolean isExpanding(ContextWrapper pContextWrapper) {
		return (getStatus(pContextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper pContextWrapper) {
		PlaylistStatus lStatus = getStatus(pContextWrapper);
		return (lStatus == PlaylistStatus.LOADING || lStatus == PlaylistStatus.EXPANDING);
	}
	static boolean isSavingOrExpanding(ContextWrapper pContextWrapper) {
		PlaylistStatus lStatus = getStatus(pContextWrapper);
		return (lStatus == PlaylistStatus.SAVING || lStatus == PlaylistStatus.EXPANDING);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained before any intent is handled, since every broadcast goes through it.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	@Override
	public void onDestroy() {
		// Runs on the main thread. An in-flight save is not cancelled, while a pending or running
		// load is marked CANCELLED so that onHandleIntent sees it.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	@Override
	protected void onHandleIntent(Intent pIntent) {
		if (pIntent != null) {
			final String lAction = pIntent.getAction();
			// An empty or missing filename becomes ERROR_LOADING without any load. A STALE,
			// NOT_FOUND or ERROR_LOADING result from loadPlaylist leaves lStatus null, so it ends
			// in a not-loaded broadcast rather than an error broadcast.
			if (ACTION_LOAD.equals(lAction)) {
				setStatus(PlaylistStatus.LOADING);
				PlaylistStatus lStatus = null;
				final String lFilename = pIntent.getStringExtra(EXTRA_FILENAME);
				// When the extra is absent, the default max age is 24 * 60 * 60 * 1000 =
				// 86,400,000 ms, one day.
				long lMaxAgeMillis = pIntent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				Playlist lPlaylist = null;
				if (lFilename == null || "".equals(lFilename)) {
					lStatus = PlaylistStatus.ERROR_LOADING;
				} else {
					lPlaylist = loadPlaylist(lFilename, lMaxAgeMillis);
				}
				// Checked after loading, so a cancel that arrived during the load discards any
				// result. CANCELLED_LOADING replaces only a status not already set by the filename
				// check.
				if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
					lPlaylist = null;
					if (lStatus == null) {
						lStatus = PlaylistStatus.CANCELLED_LOADING;
					}
				}
				if (lStatus != null) {
					setStatus(lStatus);
					broadcastError(lFilename, null);
				} else {
					if (lPlaylist != null) {
						playlistLoaded(pIntent, lFilename, lPlaylist);
					} else {
						playlistNotLoaded(pIntent, lFilename);
					}
				}
			} else if (ACTION_EXPAND.equals(lAction)) {
				// lStatus starts as ERROR_EXPANDING and serves every failure path below, including
				// the case where no playlist has been loaded yet.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist lPlaylist = null;
				Playlist lExpandedPlaylist = null;
				String lIdentifier = null;
				PlaylistStatus lStatus = PlaylistStatus.ERROR_EXPANDING;
				String lFilename = null;
				if ((lPlaylist = loadedPlaylist) != null) {
					lIdentifier = lPlaylist.id;
					// Each extra is a string-array resource id; the four arrays go to the expander
					// in the order files, titles, descriptions, track types.
					int lRawResFiles = pIntent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int lRawResTitles = pIntent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int lRawResDescriptions = pIntent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int lRawResTrackTypes = pIntent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					lFilename = pIntent.getStringExtra(EXTRA_FILENAME);
					// Only an empty string turns saving off here; a null filename still passes,
					// and savePlaylist then reports ERROR_SAVING.
					boolean lSaveAfterExpanding = !"".equals(lFilename) && pIntent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) { // cancel was requested before expanding started
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, lPlaylist.id);
						return;
					} else {
						if (lPlaylist != null) {
							final Resources lResources = this.getResources();
							if (lResources != null) {
								if ((expander = new Playlist.PlaylistExpander(
									lPlaylist.id, lPlaylist.name
								)) != null) {
									String[] lFiles = lResources.getStringArray(lRawResFiles);
									String[] lTitles = lResources.getStringArray(lRawResTitles);
									String[] lDescriptions = lResources.getStringArray(lRawResDescriptions);
									String[] lTrackTypes = lResources.getStringArray(lRawResTrackTypes);
									Playlist.PlaylistExpander lExpander = expander;
									lExpander.description = lPlaylist.description;
									lExpander.category = lPlaylist.category;
									lExpander.author = lPlaylist.author;
									lExpander.imageUrl = lPlaylist.imageUrl;
									lExpandedPlaylist = lExpander.expand(
										lFiles,
										lTitles,
										lDescriptions,
										lTrackTypes
									).build();
								}
							}
						}
					}
					// A cancel during expansion overrides a built result: the result is dropped
					// and CANCELLED_EXPANDING is broadcast with the playlist id.
					if (expander != null && expander.isCancelled()) {
						lExpandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, lIdentifier);
					} else if (lExpandedPlaylist != null) {
						// On success the expanded playlist replaces the stored one through
						// playlistExpanded before any save. The optional save then moves the
						// status on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(lExpandedPlaylist);
						playlistExpanded(pIntent, lExpandedPlaylist, true);
						if (lSaveAfterExpanding) {
							savePlaylist(lExpandedPlaylist, lFilename);
						}
					} else {
						setStatus(lStatus);
						broadcastError(null, lIdentifier);
					}
				} else {
					setStatus(lStatus);
					broadcastError(null, lIdentifier);
				}
			} else if (ACTION_SAVE.equals(lAction)) {
				// Saves whichever playlist was last loaded or expanded; if there is none,
				// savePlaylist reports ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(loadedPlaylist, pIntent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(lAction)) {
				// nothing to do here; cancellation is handled in onStartCommand() below
			}
		}
	}

	/**
	 * The filename is set for load and save errors, and the playlist id for expand errors. The
	 * status extra comes from the field, so setStatus must run first.
	 */
	private void broadcastError(String pLoadedFilename, String pExpandedPlaylistIdentifier) {
		Intent lBroadcastIntent = new Intent();
		lBroadcastIntent.setAction(BROADCAST_ERROR);
		lBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		lBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (pLoadedFilename != null) {
			lBroadcastIntent.putExtra(EXTRA_FILENAME, pLoadedFilename);
		}
		if (pExpandedPlaylistIdentifier != null) {
			lBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pExpandedPlaylistIdentifier);
		}
		broadcastManager.sendBroadcast(lBroadcastIntent);
	}

	private void broadcastPlaylistSaved(String pSavedFilename) {
		Intent lBroadcastIntent = new Intent();
		lBroadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		lBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		lBroadcastIntent.putExtra(EXTRA_FILENAME, pSavedFilename);
		broadcastManager.sendBroadcast(lBroadcastIntent);
	}

	private void playlistLoaded(Intent pIntent, String pLoadedFilename, Playlist pPlaylist) {
		if (pPlaylist != null) {
			Intent lBroadcastIntent = new Intent();
			lBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			lBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Stored before sending, so a receiver that calls getLoadedPlaylist on receipt gets
			// this playlist.
			loadedPlaylist = pPlaylist; // receivers fetch the playlist object through getLoadedPlaylist()
			lBroadcastIntent.putExtra(EXTRA_FILENAME, pLoadedFilename);
			lBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pPlaylist.id);

			broadcastManager.sendBroadcast(lBroadcastIntent);
		}
	}

	private void playlistExpanded(Intent pIntent, Playlist pExpandedPlaylist, boolean pFullyExpandedPlaylist) {
		if (pExpandedPlaylist != null) {
			Intent lBroadcastIntent = new Intent();
			lBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			lBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// Replaces the loaded playlist, so later expand or save requests act on the expanded
			// one.
			loadedPlaylist = pExpandedPlaylist; // receivers fetch the playlist object through getLoadedPlaylist()
			lBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pExpandedPlaylist.id);
			broadcastManager.sendBroadcast(lBroadcastIntent);
		}
	}

	/**
	 * The STATUS extra holds the current status: STALE, NOT_FOUND or ERROR_LOADING.
	 */
	private void playlistNotLoaded(Intent pIntent, String pIntentFilename) {
		Intent lBroadcastIntent = new Intent();
		lBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		lBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		lBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
		lBroadcastIntent.putExtra(EXTRA_FILENAME, pIntentFilename);
		broadcastManager.sendBroadcast(lBroadcastIntent);
	}
	@Override
	public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
		if (pIntent != null) {
			final String lAction = pIntent.getAction();
			if (ACTION_CANCEL.equals(lAction)) {
				cancelled = true;
				// if we're in the middle of loading something, cancel it
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}

				// if we're in the middle of expanding a playlist, cancel it
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf(); // stop the service
			}
		}
		return super.onStartCommand(pIntent, pFlags, pStartId);
	}
}
