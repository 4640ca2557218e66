/*
 * An IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome with LocalBroadcastManager broadcasts. Progress is kept in a volatile status field and
 * copied to private SharedPreferences, so the static helpers such as isLoading can read it from
 * any ContextWrapper. The loaded or expanded playlist is kept in a static field that callers share
 * through getCurrentPlaylist. EXPAND works on whatever that field holds, so a LOAD or
 * setCurrentPlaylist must come first. CANCEL intents are handled in onStartCommand on the main
 * thread, which sets flags that the worker checks after each load or expand step.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.brirenex.lgudaraayuofln.Playlist.PlaylistExpander;
import com.brirenex.lgudaraayuofln.Playlist.PlaylistLoader;
import com.brirenex.lgudaraayuofln.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1600836281_44c417c16e_PlaylistManager extends IntentService {
	private static final String prefixString =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836281_44c417c16e.PlaylistManager.";
	
	/**
	 * Preferences file that persists the last status; saveStatus writes it and readStatus reads
	 * it.
	 */
	private static final String PREFS_NAME =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836281_44c417c16e.PlaylistManager";
	
	private static final String EXTRA_PREFIX =
			"com.brirenex.lgudaraayuofln.PlaylistManager.extra.";
	
	private static final String ACTION_PREFIX =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836281_44c417c16e.PlaylistManager.action.";
	
	private static final String LOAD_ACTION = ACTION_PREFIX + "LOAD";
	
	private static final String EXPAND_ACTION = ACTION_PREFIX + "EXPAND";
	
	private static final String SAVE_ACTION = ACTION_PREFIX + "SAVE";
	
	private static final String CANCEL_ACTION = ACTION_PREFIX + "CANCEL";
	
	private static final String PLAYLIST_LOADED_ACTION =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836281_44c417c16e.PlaylistManager.broadcast.PLAYLIST_LOADED";
	
	private static final String PLAYLIST_NOT_LOADED_ACTION =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836281_44c417c16e.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String PLAYLIST_EXPANDED_ACTION =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836281_44c417c16e.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	
	private static final String PLAYLIST_SAVED_ACTION =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836281_44c417c16e.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	private static final String ERROR_ACTION =
			"com.brirenex.lgudaraayuofln.Audioplayer_1600836281_44c417c16e.PlaylistManager.broadcast.ERROR";
	
	private static final String FILENAME_EXTRA = EXTRA_PREFIX + "FILENAME";
	
	private static final String MAX_AGE_MILLISECS_EXTRA = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	
	private static final String PLAYLIST_ID_EXTRA = EXTRA_PREFIX + "PLAYLIST_ID";
	
	private static final String FILES_RES_ID_EXTRA = EXTRA_PREFIX + "FILES_RES_ID";
	
	private static final String TITLES_RES_ID_EXTRA = EXTRA_PREFIX + "TITLES_RES_ID";
	
	private static final String DESCRIPTIONS_RES_ID_EXTRA = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	
	private static final String TRACK_TYPES_RES_ID_EXTRA = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	
	/**
	 * Honoured only when the filename is not empty; see the trace at the saveAfterExpanding
	 * assignment.
	 */
	private static final String SAVE_AFTER_EXPANDING_EXTRA =
			EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	private static final String STATUS_EXTRA = EXTRA_PREFIX + "STATUS";
	
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * Static, so the playlist outlives a single service instance and is shared with callers for as
	 * long as the class stays loaded.
	 */
	private static Playlist currentPlaylist = null;
	
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * Created on the worker thread, but also read on the main thread by onStartCommand and
	 * onDestroy to cancel work, which is why it is volatile.
	 */
	private volatile PlaylistLoader loader;
	
	private volatile PlaylistExpander expander;
	
	/**
	 * Changed only through setStatus, so this field and the persisted preference stay in step.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Set only by a CANCEL intent and never reset, so once true it stays true for this service
	 * instance.
	 */
	private volatile boolean cancelled;
	
	public Audioplayer_1600836281_44c417c16e_PlaylistManager() {
		super("Audioplayer_1600836281_44c417c16e_PlaylistManager");
	}
	
	public static String getPrefix() {
		return prefixString;
	}
	
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent =
				new Intent(LOAD_ACTION, null, context, Audioplayer_1600836281_44c417c16e_PlaylistManager.class);
		intent.putExtra(FILENAME_EXTRA, filename);
		// A max age of 0 makes loadPlaylist accept a playlist of any age, in place of the one-day
		// default used when the extra is absent.
		intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
		return intent;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audioplayer_1600836281_44c417c16e_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean result = (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
		return result;
	}
	
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus st = readStatus(contextWrapper);
		// EXPANDING counts as loading here, and isSaving counts it as saving too, because an
		// expand can be followed by a save in the same request.
		boolean result = (st == PlaylistStatus.LOADING) || (st == PlaylistStatus.EXPANDING);
		return result;
	}
	
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus st = readStatus(contextWrapper);
		boolean result = (st == PlaylistStatus.SAVING) || (st == PlaylistStatus.EXPANDING);
		return result;
	}
	
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus st = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs =
				contextWrapper.getSharedPreferences(
						PREFS_NAME,
						Context.MODE_PRIVATE
				);
		if (prefs != null) {
			// Returns UNKNOWN when nothing has been stored yet; a stored string that matches no
			// enum constant would make valueOf throw IllegalArgumentException.
			if (prefs.contains(STATUS_KEY)) {
				st = PlaylistStatus.valueOf(
						prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name())
				);
			}
		}
		return st;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// During a save the loader field holds the PlaylistLoader that savePlaylist created, so it
		// is not cancelled while the status is SAVING.
		if (status != PlaylistStatus.SAVING && loader != null) {
			if (loader.isPending() || loader.isRunning()) {
				loader.state = LoaderState.CANCELLED;
			}
		}
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (LOAD_ACTION.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(FILENAME_EXTRA);
				// defaults to one day
				long maxAgeMillisecs = intent.getLongExtra(
						MAX_AGE_MILLISECS_EXTRA,
						86400000L
				);
				// A null or empty filename fails at once with ERROR_LOADING and no loader is
				// created.
				if (filename != null && !"".equals(filename)) {
					Playlist pl = loadPlaylist(filename, maxAgeMillisecs);
					// The load runs synchronously, so a cancel that arrives mid-load is seen only
					// here; the result is then dropped and reported as CANCELLED_LOADING, even if
					// pl is non-null.
					if (cancelled ||
							(loader != null && loader.isCancelled()) ||
							(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (pl != null) {
						if (pl != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(PLAYLIST_LOADED_ACTION);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = pl;
							localIntent.putExtra(FILENAME_EXTRA, filename);
							localIntent.putExtra(PLAYLIST_ID_EXTRA, pl.id);
							broadcastManager.sendBroadcast(localIntent);
						}
					} else {
						// Reached without cancellation only after loadPlaylist has set STALE,
						// NOT_FOUND or ERROR_LOADING, and that status goes out in STATUS_EXTRA.
						Intent localIntent = new Intent();
						localIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						localIntent.putExtra(STATUS_EXTRA, status.name());
						localIntent.putExtra(FILENAME_EXTRA, filename);
						broadcastManager.sendBroadcast(localIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (EXPAND_ACTION.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist unexpandedPlaylist = currentPlaylist;
				Playlist expandedPlaylist = null;
				if (unexpandedPlaylist != null) {
					// All four ids must be supplied; a missing one reads as 0, which is not a
					// valid resource id, so getStringArray would throw
					// Resources.NotFoundException.
					int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
					int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
					int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
					int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
					String filename = intent.getStringExtra(FILENAME_EXTRA);
					// For example, a null filename passes the "".equals check, so with the flag
					// set saveAfterExpanding is true; savePlaylist then rejects the null name and
					// reports ERROR_SAVING.
					boolean saveAfterExpanding =
							!"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
					// A cancel that arrived before this point skips the expansion entirely.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					} else if (unexpandedPlaylist != null) {
						Resources res = getResources();
						if (res != null) {
							// Only id and name go to the constructor; author, category,
							// description and image URL are copied onto the expander below.
							expander = new PlaylistExpander(
									unexpandedPlaylist.id,
									unexpandedPlaylist.name
							);
							if (expander != null) {
								String[] filenames = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								expander.author = unexpandedPlaylist.author;
								expander.category = unexpandedPlaylist.category;
								expander.description = unexpandedPlaylist.description;
								expander.imageUrl = unexpandedPlaylist.imageUrl;
								expandedPlaylist =
										expander.expand(filenames, titles, descriptions, trackTypes)
												.build();
							}
						}
					}
					// Catches a cancel delivered through expander.cancel() while expand was
					// running.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
						return;
					}
					if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the expanded playlist, before currentPlaylist is
						// replaced below.
						AudioService.onPlaylistExpanded(expandedPlaylist);
						if (expandedPlaylist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(PLAYLIST_EXPANDED_ACTION);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expandedPlaylist;
							localIntent.putExtra(PLAYLIST_ID_EXTRA, expandedPlaylist.id);
							broadcastManager.sendBroadcast(localIntent);
						}
						// The save runs in the same worker call, so the status moves from EXPANDED
						// to SAVING and then to SAVED or ERROR_SAVING, and the loader field is
						// replaced by the saving loader.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, unexpandedPlaylist.id);
					}
				} else {
					// No current playlist, so no playlist id can be attached to the error.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (SAVE_ACTION.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; a null playlist or a missing filename ends
				// in ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(FILENAME_EXTRA));
			} else if (CANCEL_ACTION.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		if (intent != null) {
			final String action = intent.getAction();
			// onStartCommand runs on the main thread before the intent is queued, so a cancel
			// reaches the work already running on the worker thread instead of waiting behind it.
			// super.onStartCommand still queues the CANCEL intent, and onHandleIntent ignores it.
			if (CANCEL_ACTION.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startid);
	}
	
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist pl = null;
		loader = new PlaylistLoader();
		if (loader != null) {
			try {
				long presentTime = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancel without a failure returns null and leaves the status at LOADING; the
				// caller's cancellation check then reports CANCELLED_LOADING.
				if (loader.isCancelled() || loader.hasFailed()) {
					if (loader.hasFailed()) {
						setStatus(PlaylistStatus.ERROR_LOADING);
					}
					return pl;
				}
				// For example, with a max age of 86,400,000 ms, a timestamp 2 hours old gives an
				// age of 7,200,000, which is FRESH; one 25 hours old gives 90,000,000, which is
				// STALE, so null is returned. A future timestamp gives a negative age, which also
				// counts as stale unless the max age is 0 or less.
				long playlistAge = presentTime - loader.timestamp;
				if (maxAgeMillisecs <= 0 || (playlistAge >= 0 && playlistAge <= maxAgeMillisecs)) {
					pl = loader.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told only about fresh loads; stale playlists never reach it.
					AudioService.onPlaylistLoaded(pl);
				} else {
					setStatus(PlaylistStatus.STALE);
				}
			} catch (FileNotFoundException fnfe) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to report NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return pl;
	}
	
	/**
	 * commit() writes synchronously, so a readStatus call made right after this one already sees
	 * the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(STATUS_KEY, status);
	}
	
	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor ed = sp.edit();
			if (ed != null) {
				ed.putString(key, status.name());
				ed.commit();
			}
		}
	}
	
	private void broadcastSaved(String filename) {
		Intent localIntent = new Intent();
		localIntent.setAction(PLAYLIST_SAVED_ACTION);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(FILENAME_EXTRA, filename);
		broadcastManager.sendBroadcast(localIntent);
	}
	
	/**
	 * The status extra carries the current status, so callers must call setStatus before this
	 * method.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent localIntent = new Intent();
		localIntent.setAction(ERROR_ACTION);
		localIntent.addCategory(Intent.CATEGORY_DEFAULT);
		localIntent.putExtra(STATUS_EXTRA, status.name());
		if (filename != null) {
			localIntent.putExtra(FILENAME_EXTRA, filename);
		}
		if (playlistId != null) {
			localIntent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
		}
		broadcastManager.sendBroadcast(localIntent);
	}
	
	/**
	 * Success returns early. Every rejected argument or IOException falls through to ERROR_SAVING
	 * with an error broadcast.
	 */
	private void savePlaylist(Playlist pl, String filename) {
		if (pl != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new PlaylistLoader(pl);
			if (loader == null) {
				return;
			}
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastSaved(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
}
