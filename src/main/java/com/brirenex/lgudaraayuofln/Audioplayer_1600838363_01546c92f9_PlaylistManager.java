/*
 * Loads, expands and saves one playlist on the IntentService worker thread, and reports each
 * outcome as a local broadcast. Each step's progress is also mirrored into a private
 * SharedPreferences status. LOAD reads a file through a PlaylistLoader and keeps the result in the
 * static currentPlaylist. EXPAND rebuilds that playlist from four string-array resources through a
 * PlaylistExpander, and can save it afterwards. SAVE writes currentPlaylist to a file. CANCEL is
 * caught in onStartCommand, before the intent is queued, so it can stop a running loader or
 * expander. Other components poll progress through the static readStatus helpers.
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

public class Audioplayer_1600838363_01546c92f9_PlaylistManager extends IntentService
{
  /**
   * Ends in a dot so the action names read as prefix plus suffix; PREFS_NAME strips that trailing
   * dot to name the preferences file.
   */
  private static final String ACTION_PREFIX =
    "com.brirenex.lgudaraayuofln.Audioplayer_1600838363_01546c92f9" + ".PlaylistManager.";
  private static final String EXTRA_PREFIX =
    "com.brirenex.lgudaraayuofln.PlaylistManager.";
  public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
  public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
  public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
  public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
  public static final String PLAYLIST_LOADED =
    ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
  public static final String PLAYLIST_NOT_LOADED =
    ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
  public static final String PLAYLIST_SAVED =
    ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
  public static final String PLAYLIST_EXPANDED =
    ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
  public static final String ERROR = ACTION_PREFIX + "broadcast.ERROR";
  public static final String EXTRA_FILENAME =
    EXTRA_PREFIX + "extra.FILENAME";
  public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";
  public static final String EXTRA_FILES_RES_ID =
    EXTRA_PREFIX + "extra.FILES_RES_ID";
  public static final String EXTRA_TITLES_RES_ID =
    EXTRA_PREFIX + "extra.TITLES_RES_ID";
  public static final String EXTRA_DESCRIPTIONS_RES_ID =
    EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
  public static final String EXTRA_SAVE_AFTER_EXPANDING =
    EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
  public static final String EXTRA_TRACK_TYPES_RES_ID =
    EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
  public static final String EXTRA_PLAYLIST_ID =
    EXTRA_PREFIX + "extra.PLAYLIST_ID";
  public static final String EXTRA_MAX_AGE_MILLISECS =
    EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
  private static final String PREFS_NAME = ACTION_PREFIX.substring(0,
    ACTION_PREFIX.length() - 1);
  private static final String PREFS_KEY_STATUS = "STATUS";
  /**
   * Static so it outlives a single service instance: LOAD and EXPAND replace it, EXPAND and SAVE
   * read it, and the package reaches it through getCurrentPlaylist and setCurrentPlaylist.
   */
  private static Playlist currentPlaylist = null;

  private LocalBroadcastManager broadcastManager;
  /**
   * Volatile because onStartCommand sets it on the main thread while onHandleIntent reads it on
   * the worker; it is never cleared, so every later LOAD or EXPAND in this instance reports
   * cancelled.
   */
  private volatile boolean cancelled;
  /**
   * broadcastError and the not-loaded broadcast copy this into EXTRA_STATUS, so setStatus has to
   * run before them.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Written on the worker thread and read on the main thread by onStartCommand and onDestroy to
   * cancel the work in flight.
   */
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;

  public Audioplayer_1600838363_01546c92f9_PlaylistManager()
  {
    super("Audioplayer_1600838363_01546c92f9_PlaylistManager");
  }

  public static String getActionPrefix()
  {
    return ACTION_PREFIX;
  }

  /**
   * A max age of 0 disables the staleness check in loadPlaylist, which only applies when secs > 0;
   * a LOAD intent without this extra gets a one-day limit instead.
   */
  static Intent createLoadIntent(final Context packageContext, String filename)
  {
    Intent intent = new Intent(ACTION_LOAD, null,
      packageContext, Audioplayer_1600838363_01546c92f9_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }

  /**
   * Yields UNKNOWN when nothing has been stored yet; valueOf would throw on a string that is not a
   * PlaylistStatus name, but saveStatus only ever writes name() values.
   */
  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = contextWrapper.getSharedPreferences(
          PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains(PREFS_KEY_STATUS)) {
      status = PlaylistStatus.valueOf(prefs.getString(PREFS_KEY_STATUS,
        PlaylistStatus.UNKNOWN.name()));
    }
    return status;
  }

  /**
   * Will return <tt>true</tt> if a playlist is being loaded or expanded.
   * Not reliable in the borderline case (e.g. a load or expand task has just
   * finished...). Do not use for any decisions that heavily rely on a 100%
   * correct return value.
   */
  static boolean isLoading(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.LOADING ||
      status == PlaylistStatus.EXPANDING);
  }

  /**
   * Will return <tt>true</tt> if a playlist is being expanded.
   * Not reliable in the borderline case (e.g. an expand task has just
   * finished...). Do not use for any decisions that heavily rely on a 100%
   * correct return value.
   */
  static boolean isExpanding(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return status == PlaylistStatus.EXPANDING;
  }

  /**
   * Counts EXPANDING as saving too, matching that an expand can end in savePlaylist; like the
   * checks above, it sees only the last committed status.
   */
  static boolean isSaving(ContextWrapper contextWrapper)
  {
    PlaylistStatus status = readStatus(contextWrapper);
    return (status == PlaylistStatus.SAVING ||
      status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    broadcastManager = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy()
  {
    // A loader that is writing (status SAVING) is left to finish; otherwise a pending or running
    // load is cancelled by setting its state directly.
    if (status != PlaylistStatus.SAVING && loader != null &&
      (loader.isRunning() || loader.isPending())) {
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (expander != null && (expander.isRunning() || expander.isPending())) {
      expander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // Stored first so isLoading answers true while the file is read.
        setStatus(PlaylistStatus.LOADING);
        // get all parameters
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // 86400000 ms is 24 hours; createLoadIntent always passes 0, meaning no age limit.
        long secs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
          86400000L);
        // sanity check
        if (filename == null || "".equals(filename)) {
          // An empty or missing filename is rejected before any loader is created; the ERROR
          // broadcast then carries ERROR_LOADING.
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else {
          // execute task
          Playlist playlist = loadPlaylist(filename, secs);
          // if cancelled, broadcast cancelled message
          if (cancelled || (loader != null && loader.isCancelled()) ||
            (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          // something went wrong (error, or file does not exist, or too old)
          else if (playlist == null) {
            // send back a broadcast with status
            Intent bIntent = new Intent();
            // EXTRA_STATUS carries what loadPlaylist left, such as STALE for an over-age file or
            // NOT_FOUND for a missing one, so receivers can tell these cases apart.
            bIntent.setAction(PLAYLIST_NOT_LOADED);
            bIntent.addCategory(Intent.CATEGORY_DEFAULT);
            bIntent.putExtra(EXTRA_STATUS, status.name());
            bIntent.putExtra(EXTRA_FILENAME, filename);
            broadcastManager.sendBroadcast(bIntent);
          }
          else {
            // send back a broadcast w/ playlist details and store current
            // playlist
            if (playlist != null) {
              // send back a broadcast
              Intent bIntent = new Intent();
              bIntent.setAction(PLAYLIST_LOADED);
              bIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Stored before the broadcast goes out, so a receiver calling getCurrentPlaylist
              // sees the new playlist.
              currentPlaylist = playlist;
              bIntent.putExtra(EXTRA_FILENAME, filename);
              bIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcastManager.sendBroadcast(bIntent);
            }
          }
        }
      }
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        // get all parameters
        Playlist current = currentPlaylist;
        // EXPAND works only on what a prior LOAD or setCurrentPlaylist left in currentPlaylist.
        if (current == null) {
          // nothing to expand
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
        else {
          final String playlistId = current.id;
          // Each id defaults to 0, which names no resource, so getStringArray would throw
          // Resources.NotFoundException uncaught; callers must supply all four ids.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResId = intent.getIntExtra(
            EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A null filename passes this test, but savePlaylist then rejects it and reports
          // ERROR_SAVING.
          boolean save = !"".equals(filename) &&
            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // execute task
          Playlist expanded = null;
          // A cancel that arrived before expanding starts returns early, with nothing built.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, current.id);
            return;
          }
          else if (current != null) {
            Resources res = getResources();
            if (res != null) {
              // prep expander
              expander = new Playlist.PlaylistExpander(current.id, current.name);
              if (expander != null) {
                final String[] files;
                final String[] titles;
                final String[] descriptions;
                final String[] trackTypes;
                files = res.getStringArray(filesResId);
                titles = res.getStringArray(titlesResId);
                descriptions = res.getStringArray(descriptionsResId);
                trackTypes = res.getStringArray(trackTypesResId);
                // Playback options are carried over so the expanded playlist behaves like the one
                // it replaces.
                expander.repeatMode = current.repeatMode;
                expander.order = current.order;
                expander.flags = current.flags;
                expander.settings = current.settings;
                expanded = expander.expand(files, titles,
                  descriptions, trackTypes).build();
              }
            }
          }
          // if cancelled, broadcast cancelled message
          if (expander != null && expander.isCancelled()) {
            // The expander's own cancel flag is checked before the result, so a cancelled build is
            // reported as cancelled even if build returned a playlist.
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          // something went wrong
          else if (expanded == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
          else {
            // When save is set, savePlaylist afterwards moves the status on to SAVING and then
            // SAVED or ERROR_SAVING.
            setStatus(PlaylistStatus.EXPANDED);
            // hand the playlist to AudioService
            AudioService.onPlaylistExpanded(expanded);
            // send back a broadcast w/ playlist details & store 'current'
            // playlist
            if (expanded != null) {
              // send back a broadcast
              Intent bIntent = new Intent();
              bIntent.setAction(PLAYLIST_EXPANDED);
              bIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Replaces the loaded playlist, so a later SAVE writes the expanded one.
              currentPlaylist = expanded;
              bIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
              broadcastManager.sendBroadcast(bIntent);
            }
            if (save) {
              savePlaylist(expanded, filename);
            }
          }
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        // With no currentPlaylist or an empty filename, savePlaylist ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        // get all parameters
        Playlist playlist = currentPlaylist;
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // exec
        savePlaylist(playlist, filename);
      }
      else if (ACTION_CANCEL.equals(action)) {
        // handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Runs on the main thread for every start, so a cancel can reach a worker that is busy.
    // stopSelf then leads to onDestroy, which checks the loader and expander again.
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      this.cancelled = true;
      if (loader != null)
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (expander != null)
        expander.cancel();
      stopSelf();
    }
    // Still queues the intent; a CANCEL intent then reaches onHandleIntent and is ignored there.
    return super.onStartCommand(intent, flags, startId);
  }

  private void savePlaylist(Playlist playlist, final String filename)
  {
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);
      // save to file
      loader = new Playlist.PlaylistLoader(playlist);
      if (loader == null) {
        return;
      }
      // Only IOException is caught; it falls through to the ERROR_SAVING report below, while a
      // success returns early.
      try {
        loader.save(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastPlaylistSaved(filename);
        return;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
    // something went wrong
    setStatus(PlaylistStatus.ERROR_SAVING);
    // Reached when the playlist or filename is missing, or when save threw.
    broadcastError(filename, null);
  }

  private Playlist loadPlaylist(final String filename, final long secs)
  {
    Playlist playlist = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // Taken before the load so age is measured from the request. For example, with secs
        // 86400000 and a file timestamp 90000000 ms older, diff exceeds secs and the status
        // becomes STALE.
        final long current = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.hasFailed()) {
          // do not load if the file is too old
          final long diff = current - loader.timestamp;
          // A negative diff means a timestamp in the future, which is also treated as stale; a
          // stale file yields null without calling getPlaylist.
          if (secs > 0 && (diff < 0 || diff > secs)) {
            setStatus(PlaylistStatus.STALE);
          }
          else {
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
          }
        }
        else if (loader.hasFailed()) {
          // A loader cancelled without failing sets no status here; onHandleIntent then reports
          // CANCELLED_LOADING.
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e) {
        // Must precede the IOException catch, since FileNotFoundException is a subclass and would
        // otherwise never be reached.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    // returns null if stale, error or not found
    return playlist;
  }

  /**
   * Keeps the field and the persisted copy in step, so in-process broadcasts and readStatus agree.
   */
  private void setStatus(PlaylistStatus status)
  {
    this.status = status;
    saveStatus(PREFS_KEY_STATUS, status);
  }

  private void saveStatus(final String key, final PlaylistStatus value)
  {
    SharedPreferences prefs = getSharedPreferences(
      PREFS_NAME, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(key, value.name());
        // commit writes synchronously, so the new value is in place by the time setStatus returns.
        editor.commit();
      }
    }
  }

  static Playlist getCurrentPlaylist()
  {
    return currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist currentPlaylist)
  {
    Audioplayer_1600838363_01546c92f9_PlaylistManager.currentPlaylist =
      currentPlaylist;
  }

  private void broadcastPlaylistSaved(String filename)
  {
    Intent intent = new Intent();
    intent.setAction(PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    broadcastManager.sendBroadcast(intent);
  }

  /**
   * Sends a broadcast to notify any listening activities that something went
   * wrong.
   */
  private void broadcastError(final String filename, final String playlistId)
  {
    // The filename and playlist id are attached only when non-null, so receivers must allow either
    // to be absent.
    Intent intent = new Intent();
    intent.setAction(ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcastManager.sendBroadcast(intent);
  }
}
