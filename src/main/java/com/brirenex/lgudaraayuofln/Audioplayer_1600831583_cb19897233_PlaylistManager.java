/*
 * Runs playlist load, expand and save requests, each sent as an Intent, one after another on the
 * IntentService worker thread, and reports each outcome as a local broadcast. A load reads a
 * stored playlist and can reject it when it is older than a given age. An expand builds a full
 * playlist from four string-array resources and can then save it. A save writes the current
 * playlist to a file. Each step's status goes into a field and into SharedPreferences, so the
 * static query methods can read it from other components. The last loaded or expanded playlist
 * sits in a static field.
 */
package com.brirenex.lgudaraayuofln;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1600831583_cb19897233_PlaylistManager extends IntentService {
  /**
   * Static, so it outlives each service instance; onHandleIntent replaces it only after a load or
   * expand succeeds.
   */
  private static Playlist currentPlaylist;
  /**
   * broadcastError and the PLAYLIST_NOT_LOADED broadcast put this value in their STATUS extra, so
   * it must be set before they are sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Written on the main thread by onStartCommand and read on the worker thread, so volatile is
   * needed for the worker to see it.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader loader;
  private volatile Playlist.PlaylistExpander expander;
  private android.support.v4.content.LocalBroadcastManager broadcaster;

  public Audioplayer_1600831583_cb19897233_PlaylistManager() { super("Audioplayer_1600831583_cb19897233_PlaylistManager"); }

  /**
   * Returns null for a cancelled, failed, missing or stale file, and records why in the status;
   * onHandleIntent then chooses which broadcast to send by checking that null.
   */
  private Playlist loadPlaylist(String fileName, long maxAge) {
    Playlist ans = null;
    loader = new Playlist.PlaylistLoader();
    if (loader != null) {
      try {
        // Taken before the load, so the age is measured from the time the request started.
        long now = System.currentTimeMillis();
        loader.load(this, fileName);
        // On a cancel the status stays LOADING here; the cancel check in onHandleIntent reports
        // it.
        if (loader.isCancelled() || loader.hasFailed()) {
          if (loader.hasFailed())
            setStatus(PlaylistStatus.ERROR_LOADING);
          return ans;
        }

        // Example: maxAge 86400000 with a timestamp two days old gives an age of 172800000, which
        // is larger, so the result is STALE and null. A future timestamp gives a negative age and
        // is also STALE.
        long age = now - loader.timestamp;
        if (maxAge > 0 && (age < 0 || age > maxAge)) {
          setStatus(PlaylistStatus.STALE);
          return ans;
        }

        ans = loader.getPlaylist(this);
        setStatus(PlaylistStatus.FRESH);
        // AudioService is told about the playlist before onHandleIntent sends the PLAYLIST_LOADED
        // broadcast.
        AudioService.onPlaylistLoaded(ans);
      }

      catch (FileNotFoundException fnfe) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return ans;
  }

  /**
   * The prefix ends in a dot; action names add to it, and the preferences file name is the prefix
   * with that dot removed.
   */
  public static String getActionPrefix() { return "com.brirenex.lgudaraayuofln.Audioplayer_1600831583_cb19897233.PlaylistManager."; }

  /**
   * Saving the status to preferences as well lets isExpanding and the other static checks see it
   * without holding this instance.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    saveStatus("STATUS", status);
  }

  private void broadcastSaved(String fileName) {
    Intent i = new Intent();
    i.setAction(getActionPrefix() + "broadcast.PLAYLIST_SAVED");
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME", fileName);
    broadcaster.sendBroadcast(i);
  }

  static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

  /**
   * Returns UNKNOWN when nothing is stored; a stored name that is not a PlaylistStatus constant
   * makes valueOf throw.
   */
  static PlaylistStatus loadStatus(ContextWrapper contextWrapper) {
    PlaylistStatus ans = PlaylistStatus.UNKNOWN;
    SharedPreferences p = contextWrapper.getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().lastIndexOf('.')), MODE_PRIVATE);
    if (p != null && p.contains("STATUS"))
      ans = PlaylistStatus.valueOf(p.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

    return ans;
  }

  /**
   * A null playlist or an empty or null file name becomes ERROR_SAVING plus an error broadcast,
   * and no file is written.
   */
  private void savePlaylist(Playlist playlist, String fileName) {
    if (playlist == null || fileName == null || "".equals(fileName)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
      return;
    }

    setStatus(PlaylistStatus.SAVING);
    loader = new Playlist.PlaylistLoader(playlist);
    if (loader == null)
      return;

    try {
      loader.save(this, fileName);
      setStatus(PlaylistStatus.SAVED);
      broadcastSaved(fileName);
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(fileName, null);
    }
  }

  /**
   * Null fileName or id leaves that extra out; receivers read the reason from the STATUS extra.
   */
  private void broadcastError(String fileName, String id) {
    Intent i = new Intent();
    i.setAction(getActionPrefix() + "broadcast.ERROR");
    i.addCategory(Intent.CATEGORY_DEFAULT);
    i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS", status.name());
    if (fileName != null)
      i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME", fileName);

    if (id != null)
      i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID", id);

    broadcaster.sendBroadcast(i);
  }

  private void saveStatus(String name, PlaylistStatus status) {
    SharedPreferences p = getSharedPreferences(getActionPrefix().substring(0, getActionPrefix().lastIndexOf('.')), MODE_PRIVATE);
    if (p == null)
      return;

    SharedPreferences.Editor editor = p.edit();
    if (editor == null)
      return;

    editor.putString(name, status.name());
    // commit writes synchronously, so a static status check made straight after this sees the new
    // value.
    editor.commit();
  }

  static boolean isExpanding(ContextWrapper contextWrapper) { return loadStatus(contextWrapper) == PlaylistStatus.EXPANDING; }

  static Playlist getCurrentPlaylist()          { return currentPlaylist; }

  static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus ps = loadStatus(contextWrapper);
    return (ps == PlaylistStatus.SAVING) || (ps == PlaylistStatus.EXPANDING);
  }

  /**
   * A max age of 0 turns off the staleness check in loadPlaylist; an intent without that extra
   * gets the one-day default instead.
   */
  static Intent createLoadIntent(Context context, String fileName) {
    Intent ans = new Intent(getActionPrefix() + "action.LOAD", null, context, Audioplayer_1600831583_cb19897233_PlaylistManager.class);
    ans.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME", fileName);
    ans.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);
    return ans;
  }

  static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
    PlaylistStatus ps = loadStatus(contextWrapper);
    return (ps == PlaylistStatus.LOADING) || (ps == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // A running save is left alone when the service is destroyed, so its file is not cut off
    // partway; pending or running loads and expands are cancelled.
    if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
      loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    if (expander != null && (expander.isPending() || expander.isRunning()))
      expander.cancel();
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent == null)
      return;

    final String action = intent.getAction();
    if ((getActionPrefix() + "action.LOAD").equals(action)) {
      setStatus(PlaylistStatus.LOADING);

      final String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME");
      // 86400000 ms is one day.
      long maxAge = intent.getLongExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
      if (fileName == null || "".equals(fileName)) {
        setStatus(PlaylistStatus.ERROR_LOADING);
        broadcastError(fileName, null);
        return;
      }

      final Playlist playlist = loadPlaylist(fileName, maxAge);
      // The cancel check comes first, so a cancelled load reports CANCELLED_LOADING even if it
      // already got a playlist.
      if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
        setStatus(PlaylistStatus.CANCELLED_LOADING);
        broadcastError(fileName, null);
        return;
      }

      else if (playlist == null) {
      // STATUS here holds the reason the load returned null, such as NOT_FOUND, STALE or
      // ERROR_LOADING.
      Intent i = new Intent();
      i.setAction(getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
      i.addCategory(Intent.CATEGORY_DEFAULT);
      i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.STATUS", status.name());
        i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME", fileName);
        broadcaster.sendBroadcast(i);
        return;
      }

      if (playlist != null)
      {
        Intent i = new Intent();
        i.setAction(getActionPrefix() + "broadcast.PLAYLIST_LOADED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Set before the broadcast, so a receiver that calls getCurrentPlaylist gets the new
        // playlist.
        currentPlaylist = playlist;
        i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME", fileName);
        i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID", playlist.id);
        broadcaster.sendBroadcast(i);
      }

      return;
    }

    else if ((getActionPrefix() + "action.EXPAND").equals(action)) {
      setStatus(PlaylistStatus.EXPANDING);

      // Expanding works on the playlist left by an earlier load or expand; with none, it fails
      // with ERROR_EXPANDING.
      final Playlist playlist = currentPlaylist;
      if (playlist == null) {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, null);
        return;
      }

      final String currentId = playlist.id;
      final Playlist ans;
      // All four ids must name string-array resources; getStringArray throws for an unknown id
      // such as the default 0.
      final int filesResourceId = intent.getIntExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILES_RES_ID", 0);
      final int titlesResourceId = intent.getIntExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.TITLES_RES_ID", 0);
      final int descsResourceId = intent.getIntExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
      final int typesResourceId = intent.getIntExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
      String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME");
      // An empty file name turns saving off; a null name leaves it on, and savePlaylist then
      // reports ERROR_SAVING.
      final boolean saveAfterExpanding = "".equals(fileName) ? false : intent.getBooleanExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
      if (cancelled) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, currentId);
        ans = null;
        return;
      }

      else if (playlist != null) {
        final Resources res = getResources();
        if (res != null) {
          expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
          if (expander != null) {
            String[] trackFiles = res.getStringArray(filesResourceId);
            final String[] trackTitles = res.getStringArray(titlesResourceId);
            final String[] trackDescs = res.getStringArray(descsResourceId);
            final String[] trackTypes = res.getStringArray(typesResourceId);
            expander.description = playlist.description;
            expander.author = playlist.author;
            expander.category = playlist.category;
            expander.imageUrl = playlist.imageUrl;
            ans = expander.expand(trackFiles, trackTitles, trackDescs, trackTypes).build();
          }
          else
            ans = null;
        }

        else
          ans = null;
      }
      else
        ans = null;    

      // A cancel during expand wins over a built result, which is then dropped.
      if (expander != null && expander.isCancelled()) {
        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
        broadcastError(null, currentId);
        return;
      }

      else if (ans != null) {
        setStatus(PlaylistStatus.EXPANDED);
        AudioService.onPlaylistExpanded(ans);
      }
      else {
        setStatus(PlaylistStatus.ERROR_EXPANDING);
        broadcastError(null, currentId);
        return;
      }

      if (ans != null) {
        Intent i = new Intent();
        i.setAction(getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = ans;
        i.putExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.PLAYLIST_ID", ans.id);
        broadcaster.sendBroadcast(i);
      }

      if (saveAfterExpanding)
        savePlaylist(ans, fileName);
      return;
    }

    else if ((getActionPrefix() + "action.SAVE").equals(action)) {
      setStatus(PlaylistStatus.SAVING);
      // savePlaylist sets SAVING again; a null current playlist ends in ERROR_SAVING.
      savePlaylist(currentPlaylist, intent.getStringExtra("com.brirenex.lgudaraayuofln.PlaylistManager.extra.FILENAME"));
      return;
    }

    else if ((getActionPrefix() + "action.CANCEL").equals(action)) {
      // Nothing more to do here, because onStartCommand has already acted on the cancel.
      return;
    }
  }

  // CANCEL is handled here so it takes effect while a queued load or expand is still running.
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null && (getActionPrefix() + "action.CANCEL").equals(intent.getAction())) {
      cancelled = true;
      if (loader != null)
        loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      if (expander != null)
        expander.cancel();
      stopSelf();
    }

    return super.onStartCommand(intent, flags, startId);
  }
}
