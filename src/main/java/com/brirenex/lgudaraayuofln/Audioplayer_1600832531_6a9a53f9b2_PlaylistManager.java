/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: it loads a
 * named playlist file with an optional age limit, expands the current playlist from four
 * string-array resources, or saves it. Each step records a PlaylistStatus both in the volatile
 * field and in private shared preferences, so the static queries can read progress from any
 * component. Each step ends with a local broadcast of the result or an error. The static
 * currentPlaylist links the actions: a load or expansion sets it, and expand and save read it. A
 * cancel intent is handled on the main thread in onStartCommand by flagging the running loader or
 * expander.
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

public class Audioplayer_1600832531_6a9a53f9b2_PlaylistManager extends IntentService {
    // Preference file name, intent actions, extra keys and broadcast actions used by this service
    private static String KEYS[] = {
            "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager"                                                                       ,   "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager.action.LOAD"   ,   "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager.action.SAVE"    ,   "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager.action.EXPAND"   ,
            "com.example.lgudaraayuofln.PlaylistManager.extra.FILENAME"                                                                              ,   "com.example.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS"   ,   "com.example.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID"   ,
            "com.example.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID"                                                  ,   "com.example.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID"   ,   "com.example.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID"   ,
            "com.example.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING"                  ,   "com.example.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID"   ,
            "com.example.lgudaraayuofln.PlaylistManager.extra.STATUS"                                                                                       ,   "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager.action.CANCEL"   ,   "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager.broadcast.PLAYLIST_LOADED"   ,
            "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager.broadcast.PLAYLIST_SAVED"                                   ,   "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager.broadcast.PLAYLIST_EXPANDED"   ,   "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"   ,
            "com.example.lgudaraayuofln.Audioplayer_1600832531_6a9a53f9b2.PlaylistManager.broadcast.ERROR"
    };
    /**
     * Volatile because onDestroy reads it on the main thread while onHandleIntent writes it on the
     * worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Loader, expander and cancelled are shared across threads the same way: onStartCommand and
	 * onDestroy flag them from the main thread to stop work in progress.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;
    /**
     * Static, so it outlives each service instance; it is the playlist that expand and save
     * operate on.
     */
    private static Playlist currentPlaylist;

	public Audioplayer_1600832531_6a9a53f9b2_PlaylistManager() {
        super("Audioplayer_1600832531_6a9a53f9b2_PlaylistManager");
	}

    /**
     * Uses max age 0, which turns off the staleness check in loadPlaylist, so a file of any age is
     * accepted.
     */
    static Intent createLoadIntent(Context context, String playlistName) {
        Intent intent = new Intent(KEYS[1], null, context, Audioplayer_1600832531_6a9a53f9b2_PlaylistManager.class);
        intent.putExtra(KEYS[4], playlistName);
        intent.putExtra(KEYS[5], 0L);
        return intent;
    }

    /**
     * Returns null when the playlist is stale, not found, unreadable, or the loader was cancelled
     * or failed; status records which. Age is measured from before load(). Example: with maxAge
     * 86,400,000 a file saved 25 hours ago has age 90,000,000 and is STALE. A timestamp in the
     * future is also STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge){
		// Stored in the field so a cancel arriving on the main thread can reach this loader.
		loader = new Playlist.PlaylistLoader();
		if (loader == null) return null;

    	Playlist playlist = null;
    	try {
            long loadStartTime = System.currentTimeMillis();
    		loader.load(this, filename);
    		// A cancelled loader sets no status here; onHandleIntent detects the cancel afterwards
    		// and reports it.
    		if (!loader.isCancelled() && !loader.hasFailed()) {
                long playlistAge = loadStartTime - loader.timestamp;
                // A maxAge of 0 or below skips the age test entirely, which createLoadIntent
                // relies on.
                if (maxAge > 0 && (playlistAge < 0L || playlistAge  > maxAge)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
        		    playlist = loader.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    AudioService.onPlaylistLoaded(playlist);
                }
    		}
    		else if (loader.hasFailed()) {
    			setStatus(PlaylistStatus.ERROR_LOADING);
    		}
    	}
    	catch (FileNotFoundException e) {
			setStatus(PlaylistStatus.NOT_FOUND);
		}
    	catch (IOException e) {
    		e.printStackTrace();
    		setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Needs no service instance because it reads the persisted copy; with no stored value it
	 * returns UNKNOWN. valueOf throws on an unknown name, so the stored string must be a
	 * constant's name(), as saveStatus writes it.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences = context.getSharedPreferences(KEYS[0], Context.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
			String statusName = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusName);
		}
		return status;
	}

    public static String getActionPrefix() {
        return KEYS[0] + ".";
    }

    static void setCurrentPlaylist(Playlist playlist){
        Audioplayer_1600832531_6a9a53f9b2_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist, or a null or empty filename, with ERROR_SAVING and an error
     * broadcast. Otherwise it writes the playlist through a new loader and broadcasts
     * PLAYLIST_SAVED, or ERROR on IOException.
     */
    private void savePlaylist(Playlist playlist, String filename){
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

	    // The shared loader is replaced while status is SAVING, so onDestroy leaves this save
	    // alone.
	    loader = new Playlist.PlaylistLoader(playlist);
		if (loader == null) return;

        try {
            loader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Every transition passes through here, so the field and the persisted copy stay equal.
     */
    private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(KEYS[15]);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(KEYS[4], filename);
        broadcastManager.sendBroadcast(intent);
    }

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(KEYS[0], Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor preferences = prefs.edit();
			if (preferences != null) {
				preferences.putString(key, status.name());
				// commit writes synchronously, so a static status query made right afterwards sees
				// the new value.
				preferences.commit();
			}
		}
	}

	/**
	 * The STATUS extra carries the status at send time, so callers set the failure status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(KEYS[18]);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(KEYS[12], status.name());
        if (filename != null)
            intent.putExtra(KEYS[4], filename);
        if (playlistId != null)
            intent.putExtra(KEYS[11], playlistId);
        broadcastManager.sendBroadcast(intent);
	}

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Counts EXPANDING as loading as well.
     */
    static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

	@Override
	public void onCreate() {
		super.onCreate();
        // Created before any intent is handled, because every broadcast path uses it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
        // A save also uses the loader, so it is left untouched while status is SAVING; otherwise a
        // pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING) {
		    if (loader != null && (loader.isPending() || loader.isRunning()))
			    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null){
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        }
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
        Playlist playlist;
		final String action = intent.getAction();

		// LOAD moves status to LOADING, then to FRESH, STALE, NOT_FOUND, ERROR_LOADING or
		// CANCELLED_LOADING.
		if (KEYS[1].equals(action)) {
			setStatus(PlaylistStatus.LOADING);

			final String filename = intent.getStringExtra(KEYS[4]);
			// defaults to one day
        	final long maxAge = intent.getLongExtra(KEYS[5], 24 * 60 * 60 * 1000);

			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
	            broadcastError(filename, null);
    		}
			else {
                playlist = loadPlaylist(filename, maxAge);

                // Checked after loading, so a cancel that arrived during the load is reported as
                // CANCELLED_LOADING even if a playlist was read.
                if (this.cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
    	   			setStatus(PlaylistStatus.CANCELLED_LOADING);
    	   			broadcastError(filename, null);
    	   			return;
                }

                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(KEYS[14]);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Stored before broadcasting, so a receiver calling getCurrentPlaylist sees
					// the new playlist.
					Audioplayer_1600832531_6a9a53f9b2_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra(KEYS[4], filename);
                    broadcastIntent.putExtra(KEYS[11], playlist.id);

                    broadcastManager.sendBroadcast(broadcastIntent);
    	   		}
                else {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(KEYS[17]);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // The status tells receivers why nothing loaded, for example STALE or
                    // NOT_FOUND.
                    broadcastIntent.putExtra(KEYS[12], status.name());
                    broadcastIntent.putExtra(KEYS[4], filename);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
            }
		}
        else if (KEYS[3].equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);

            // Captured once, so the expansion works on one playlist even if currentPlaylist is
            // replaced meanwhile.
            final Playlist sourcePlaylist = currentPlaylist;
            playlist = sourcePlaylist;
            String playlistId = null;
            if (playlist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            playlistId = playlist.id;

            int playlistFilesResId = 0;
            int playlistTitlesResId = 0;
            int playlistDescrResId = 0;
            int playlistTypesResId = 0;
            // A missing id extra stays 0, which names no resource, so getStringArray below would
            // throw Resources.NotFoundException; callers pass all four ids.
            playlistFilesResId  = intent.getIntExtra(KEYS[6], 0);
            playlistTitlesResId = intent.getIntExtra(KEYS[7], 0);
            playlistDescrResId = intent.getIntExtra(KEYS[8], 0);
            playlistTypesResId = intent.getIntExtra(KEYS[9], 0);
            String filename = intent.getStringExtra(KEYS[4]);
            // Only an empty filename turns saving off. A null filename with the flag set still
            // reaches savePlaylist, which then records ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(KEYS[10], false);

            if (this.cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlist.id);
                playlist = null;
                return;
            }

            Resources resources = null;
            String[] files;
            String[] titles;
            String[] descriptions;
            String[] types;

            if (playlist != null) {
                resources = this.getResources();
                if (resources != null) {
                    // The expander starts from the source id and name; description, category,
                    // author and image URL are copied across before expand builds the new playlist
                    // from the four arrays.
                    expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
                    if (expander != null) {
                        files = resources.getStringArray(playlistFilesResId);
                        titles = resources.getStringArray(playlistTitlesResId);
                        descriptions = resources.getStringArray(playlistDescrResId);
                        types = resources.getStringArray(playlistTypesResId);
                        expander.description = playlist.description;
                        expander.category = playlist.category;
                        expander.author = playlist.author;
                        expander.imageUrl = playlist.imageUrl;
                        Playlist.PlaylistExpander playlistExpander = expander.expand(files, titles, descriptions, types);
                        playlist = playlistExpander.build();
                    }
                    else
                        playlist = null;
                }
                else
                    playlist = null;
            }

            // A cancel that arrives during expand takes priority over a built playlist.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, playlistId);
            }
            else if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);

				// Receives the expanded playlist, which is also published through
				// currentPlaylist and the broadcast.
				AudioService.onPlaylistExpanded(playlist);

				if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(KEYS[16]);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

					// Replaces the source playlist, so a following SAVE intent writes the expanded
					// one.
					Audioplayer_1600832531_6a9a53f9b2_PlaylistManager.currentPlaylist = playlist;
                    broadcastIntent.putExtra(KEYS[11], playlist.id);

                    broadcastManager.sendBroadcast(broadcastIntent);
                }
                // Runs after the broadcast, so receivers see EXPANDED before status moves to
                // SAVING and then to SAVED or ERROR_SAVING.
                if (saveAfterExpanding)
                    savePlaylist(playlist, filename);
            }
            else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
        }
        else if (KEYS[2].equals(action)) {
            // SAVE writes currentPlaylist; savePlaylist sets SAVING again and rejects a null
            // playlist or filename.
            setStatus(PlaylistStatus.SAVING);

            playlist = currentPlaylist;
            final String filename = intent.getStringExtra(KEYS[4]);
            savePlaylist(playlist, filename);
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
		    String action = intent.getAction();
		    if (KEYS[13].equals(action)) {
		    	cancelled = true;
		        if (loader != null) {
		        	loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		        }
                if (expander != null){
                    expander.cancel();
                }
		        // Ending the service leads to onDestroy, which checks the loader and expander
		        // again.
		        stopSelf();
		    }
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
