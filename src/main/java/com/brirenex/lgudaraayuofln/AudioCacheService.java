/*
 * Keeps the in-memory audio cache for the currently selected cache file and drives the services
 * that download, save, load and update caches. Public methods act on currentCache and start
 * AudioCacheLoader, AudioCacheSaver, FileDownloader or AudioCacheUpdater with intents. Their
 * results come back as local broadcasts to four inner receivers, which update item statuses and
 * re-broadcast AudioCache events. A static map from file name to cache lets caches be found by
 * name between these steps. Each started download holds the service in foreground until its result
 * lowers activeDownloads to zero, and then a changed cache is saved.
 */
package com.brirenex.lgudaraayuofln;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bound clients get a LocalBinder wrapping this instance, and the same instance also handles
 * started commands in onStartCommand, so both paths share the fields below.
 */
public class AudioCacheService extends Service implements AudioCacheListener {
	/**
	 * The same id is used for startForeground and for progress updates through
	 * notificationManager.notify, so a progress update replaces the foreground notification in
	 * place instead of adding a second one.
	 */
	private static final int BACKGROUND_STATUS_NOTIFICATION = R.id.audio_download_notification;
	private static final String PREFERENCES_NAME = "AudioCacheService";
	/**
	 * Capacity given to every AudioCacheMap this service creates: in the field initializer, in
	 * switchToCache and in onCreate.
	 */
	private static final int DEFAULT_CAPACITY = 1024;

	// -----------
	// Static
	// -----------
	static int getDefaultCapacity() {
		return DEFAULT_CAPACITY;
	}

	/**
	 * Registry keyed by cache file name and shared by every instance. It is created lazily on
	 * first registration, so getCache returns null before any registration. ConcurrentHashMap
	 * rejects null keys and values, which is why registerCache filters both.
	 */
	private static Map<String, AudioCacheMap> cacheMaps;
	/**
	 * Registers cache under fileName, replacing any earlier cache of that name, or removes the
	 * entry when cache is null; a null or empty name does nothing.
	 */
	public static void registerCache(String fileName, AudioCacheMap cache) {
		if (fileName != null && fileName.length() > 0) {
			if (cacheMaps == null) {
				cacheMaps = new ConcurrentHashMap<>();
			}
			if (cacheMaps != null) {
				if (cache != null) {
					cacheMaps.put(fileName, cache);
				} else {
					cacheMaps.remove(fileName);
				}
			}
		}
	}
	/**
	 * Returns null for a null or empty name, before any registration, or when nothing is
	 * registered under the name.
	 */
	public static AudioCacheMap getCache(String fileName) {
		if (fileName != null && fileName.length() > 0 && cacheMaps != null) {
			return cacheMaps.get(fileName);
		}
		return null;
	}
	/**
	 * Stores a notfound_<fileName> flag in the private preferences file; mergeAndDelete reads it
	 * and skips files so marked, so a merged or missing file is not requested again. apply()
	 * writes asynchronously, so the flag may reach disk after this returns.
	 */
	private static void markNotFound(Context context, String fileName) {
		if (fileName != null && fileName.length() > 0) {
			SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			if (prefs != null) {
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putBoolean("notfound_" + fileName, true);
					editor.apply();
				}
			}
		}
	}

	// --------------------------------
	// Local broadcast support
	// --------------------------------
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Set in onCreate; used to create the notification channel and to post progress updates.
	 */
	private NotificationManager notificationManager;

	// ----------------
	// Local data
	// ----------------
	private String currentFileName = "";
	/**
	 * Stamped by the status listener and by completed loads and merges, and compared with
	 * lastSaveTime by hasUnsavedChanges.
	 */
	private long lastChangeTime;
	/**
	 * Stamped when AudioCacheSaver reports SAVED for the file this service is waiting on.
	 */
	private long lastSaveTime;

	// ---------------
	// Downloading
	// ---------------
	// The number of active downloads (including queued downloads and those in progress)
	private int activeDownloads;
	/**
	 * Built once by getNotificationBuilder and reused, so each progress update edits the same
	 * builder and keeps the title and icon.
	 */
	private NotificationCompat.Builder notificationBuilder;
	/**
	 * URIs whose download was started here or reported DOWNLOADING; the ArraySet collapses
	 * duplicates. Receivers set it back to null when it empties, so null means nothing pending.
	 */
	private Set<String> pendingDownloads;

	/**
	 * Each call raises activeDownloads by one and reposts under the same id. Every raise must be
	 * matched by one decrement in a receiver's result branch, or stopForeground is never reached.
	 */
	private void showForegroundNotification(Notification n) {
		activeDownloads++;
		startForeground(BACKGROUND_STATUS_NOTIFICATION, n);
	}

	// ------------
	// Saving
	// ------------
	private String savingFileName;
	// --------------
	// Loading
	// --------------
	private String loadingFileName;
	/**
	 * When non-empty after a save ends, the saver receiver loads this file; loadCache clears it
	 * when it loads the same name.
	 */
	private String pendingFileName = "";

	// ---------------------
	// Receivers
	// ---------------------
	private FileDownloaderReceiver downloaderReceiver;
	/**
	 * Each receiver is created and registered in onCreate and unregistered in onDestroy; a
	 * non-null field marks it as registered.
	 */
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////
	// Local file paths
	// ////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Returns the last component of a path, accepting both slash and backslash separators.
	 */
	static String getBaseName(String s) {
		// A null path gives an empty name rather than throwing.
		if (s == null) {
			return "";
		}
		// The backslash is searched only when no slash is present, so a/b\c.mp3 gives b\c.mp3,
		// while dir\song.mp3 gives song.mp3.
		int i = s.lastIndexOf('/');
		if (i < 0) {
			i = s.lastIndexOf('\\');
		}
		// A name with no separator is returned unchanged, and a trailing separator yields an empty
		// string.
		if (i >= 0) {
			s = s.substring(i + 1);
		}
		return s;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	// Notifications
	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Lazily creates the builder for the download progress notification.
	 */
	private NotificationCompat.Builder getNotificationBuilder () {
		if (this.notificationBuilder == null) {
			// Uses channel id audio_cache, which onCreate creates on Android O and later. Ongoing
			// and alert-once, so repeated progress updates neither sound again nor can be swiped
			// away.
			this.notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
				.setContentTitle(getString(R.string.status_downloading))
				.setCategory(NotificationCompat.CATEGORY_SERVICE)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setTicker("")
				.setOnlyAlertOnce(true)
				.setOngoing(true)
				.setShowWhen(false);
		}
		return this.notificationBuilder;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	private void addPendingDownload(String fromURI) {
		// Created on demand because the receivers drop the set to null each time it empties.
		if (this.pendingDownloads == null) {
			this.pendingDownloads = new ArraySet<>();
		}
		this.pendingDownloads.add(fromURI);
	}

	/**
	 * Always saves currentCache, under the given name, which need not be currentFileName:
	 * setCurrentFile passes the outgoing name before it switches.
	 */
	private void saveCache(String fileName) {
		startSaving(fileName, this.currentCache);
	}

	/**
	 * Saves only when a status change or a load is newer than the last confirmed save.
	 */
	private void saveIfChanged() {
		if (hasUnsavedChanges()) {
			startSaving(this.currentFileName, this.currentCache);
		}
	}

	private void startSaving(String fileName, AudioCacheMap cache) {
		// A save already running for the same name blocks a second one until SAVED, CANCELLED or
		// ERROR clears savingFileName; a different name may start while one runs.
		if (fileName != null && fileName.length() > 0
			&& cache != null && fileName.equals(this.savingFileName) == false) {
			Intent intent = new Intent(this, AudioCacheSaver.class);
			// The intent carries only the file name, so the cache is registered under that name
			// first.
			registerCache(fileName, cache);
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.FILENAME", fileName);
			this.savingFileName = fileName;
			// Started as a foreground service, so on Android O and later AudioCacheSaver has to
			// call startForeground soon after it starts.
			ContextCompat.startForegroundService(this, intent);
		}
	}

	final void loadCache(String fileName) {
		// A repeated request for the file already loading is ignored; the loader receiver clears
		// loadingFileName when the load ends.
		if (fileName != null && fileName.length() > 0
			&& fileName.equals(this.loadingFileName) == false) {
			Intent intent = new Intent(this, AudioCacheLoader.class);
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.FILENAME", fileName);
			this.loadingFileName = fileName;
			startService(intent);
			// Clearing the pending name keeps the saver receiver from loading the same file a
			// second time.
			if (fileName.equals(this.pendingFileName)) {
				this.pendingFileName = "";
			}
		}
	}

	/**
	 * Makes the cache registered for the given file the current one.
	 * @param fileName
	 * @param merge merge the previous current cache into the registered one
	 */
	private void switchToCache(String fileName, boolean merge) {

		// Looks only in the static registry; a file never loaded or registered gives null here.
		AudioCacheMap cache = getCache(fileName);

		// Current displayed cache must always be loaded, for this,
		// if there is no cache registered for this file, creates a
		// new cache, register it and launch a loading task

		if (cache == null) {
			// The new placeholder starts empty: the previous current cache's items are not carried
			// over in this branch, whatever merge says. When LOADED arrives for this file, the
			// loader receiver calls switchToCache again with merge true.
			this.currentCache = new AudioCacheMap(getDefaultCapacity(), this.fileDeleteCallback);
			this.currentCache.statusListener = this.statusListener;
			registerCache(fileName, this.currentCache);
			loadCache(fileName);
		} else {
			// Restore listener for the current cache, does not load from file
			cache.deleteListener = this.fileDeleteCallback;
			cache.statusListener = this.statusListener;
			// Merging copies the outgoing cache's items into the registered one. It is skipped
			// when both are the same object, as when the placeholder created above is still the
			// registered cache.
			if (merge && this.currentCache != null && cache != this.currentCache) {
				cache.mergeFrom(this.currentCache);
			}
			this.currentCache = cache;

		}

		// Set in both branches; FileDownloaderReceiver compares each reply's AUDIO_CACHE_FILENAME
		// with this value to decide whether the reply belongs to the current cache.
		this.currentFileName = fileName;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Broadcasts
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////

	final void broadcastError() {
		// Generic error with an empty FILE extra, used for saver and loader failures and for
		// downloader errors that carry no message.
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.FILE", "");
		this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 *
	 * @param fileName
	 * @param error
	 */
	final void broadcastErrorMessage(String fileName, String error) {
		// Carries both the message and the item key; used when a file could not be deleted.
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.ERROR_MESSAGE", error);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.FILE", fileName);
		this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 
	 * @param fileName
	 */
	final void broadcastLoaded(String fileName) {
		// Sent after a load of the current file, or after a merge-and-delete adopted a registered
		// cache.
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.LOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.FILENAME", fileName);
		this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 
	 * @param fileName
	 */
	final void broadcastCancelled(String fileName) {
		// Sent when a save or a load this service was waiting on is cancelled.
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.CANCELLED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.FILENAME", fileName);
		this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 
	 * @param fromURI
	 * @param toPath
	 */
	final void broadcastDeleted(String fromURI, String toPath) {
		// Sent by the map's delete callback and by deleteFile's task when the file was removed.
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.DELETED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI", fromURI);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.TO_PATH", toPath);
		this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 
	 * @param fromURI
	 * @param toPath
	 */
	final void broadcastDownloaded(String fromURI, String toPath) {
		// Sent for downloads into the current cache, or on the updater's SAVED reply for a
		// download into another cache.
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.DOWNLOADED");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI", fromURI);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.TO_PATH", toPath);
		this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * 
	 * @param fromURI
	 * @param toPath
	 */
	private void broadcastAlreadyInCache(String fromURI, String toPath) {
		// Answer to startDownload when the item is cached and its file still exists; no download
		// starts and the foreground count is not raised.
		Intent intent = new Intent();
		intent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.ALREADY_IN_CACHE");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI", fromURI);
		intent.putExtra("com.brirenex.lgudaraayuofln.extra.TO_PATH", toPath);
		this.localBroadcastManager.sendBroadcast(intent);
	}

	/**
	 * @return True if the cache changed since it was last saved.
	 */
	private boolean hasUnsavedChanges() {
		// The comparison is strict, so equal stamps count as saved. Example: a change at 1000 ms
		// and a save at 900 ms give true; a save at 1000 ms gives false.
		return this.lastChangeTime > this.lastSaveTime;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// File
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private AudioCacheListener.StatusListener statusListener = new StatusListener() {
		@Override
		public void onItemStatusChanged(String key, CacheItem.Status status) {
			// Any status change marks the cache dirty, which saveIfChanged and an ONLY_IF_CHANGED
			// save request both honour.
			lastChangeTime = System.currentTimeMillis();
			// Broadcast
			Intent intent = new Intent();
			intent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.STATUS_CHANGE");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// The status travels as its enum name string, with the item key in the FILE extra.
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.STATUS", status.name());
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.FILE", key);
			localBroadcastManager.sendBroadcast(intent);
			// Forward status change
			if (listener != null) {
				// The optional listener gets the same key and status after the broadcast has been
				// sent.
				listener.onItemStatusChanged(key, status);
			}
		}
	};

	/**
	 * Given to each cache this service creates or adopts, so deletions inside AudioCacheMap are
	 * turned into DELETED or ERROR broadcasts here.
	 */
	private AudioCacheMap.DeleteListener fileDeleteCallback = new AudioCacheMap.DeleteListener() {
		@Override
		public void onDeleteEnded(String fileName, String path, boolean deleted) {
			// On failure the message names the path that could not be deleted.
			if (deleted) {
				broadcastDeleted(fileName, path);
			} else {
				broadcastErrorMessage(fileName, getString(R.string.unable_to_delete_file, path));
			}
		}
	};

	/**
	 * Instance initialisers run in textual order, so fileDeleteCallback, declared above, is
	 * already set here; moving this line above it would pass null. statusListener is attached in
	 * onCreate, not here.
	 */
	private AudioCacheMap currentCache = new AudioCacheMap(DEFAULT_CAPACITY, this.fileDeleteCallback);

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Public
	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 
	 * @param fileName
	 */
	public void setCurrentFile(String fileName) {
		// A null fileName throws NullPointerException here; an empty one changes nothing.
		if (fileName.length() > 0) {
			// Switch cache
			if (this.currentCache != null) {
				if (fileName.equals(this.currentFileName)) {
					// Nothing changed
					return;
				} else {
					// The merge flag takes effect only when a cache is already registered under
					// fileName; otherwise switchToCache replaces the current cache with an empty
					// placeholder and starts a load.
					if (this.currentFileName == null || this.currentFileName.length() <= 0) {
						// No previous file: keep the current items in the new cache
						switchToCache(fileName, true);
						return;
					}
					// The outgoing cache is saved under its own name before the switch, while
					// currentCache still refers to it, since saveCache always saves currentCache.
					registerCache(this.currentFileName, this.currentCache);
					saveCache(this.currentFileName);
				}
			}
			// Load or create cache
			switchToCache(fileName, false);
		}
	}

	/**
	 * 
	 * @param fileName
	 */
	public void mergeAndDelete(String fileName) {
		// A null fileName throws NullPointerException here; an empty one does nothing.
		if (fileName.length() > 0) {
			boolean fileNotFound = false;
			if (fileName.length() > 0) {
				SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
				if (prefs != null) {
					fileNotFound = prefs.getBoolean("notfound_" + fileName, false);
				}
			}
			// Skipped for a file marked not found and for the current file; the loader's reply,
			// flagged MERGE_AND_DELETE, is handled in AudioCacheLoaderReceiver, which also refuses
			// the current file.
			if (fileNotFound == false && fileName.equals(this.currentFileName) == false) {
				Intent intent = new Intent(this, AudioCacheLoader.class);
				intent.putExtra("com.brirenex.lgudaraayuofln.extra.FILENAME", fileName);
				intent.putExtra("com.brirenex.lgudaraayuofln.extra.MERGE_AND_DELETE", true);
				startService(intent);
			}
		}
	}

	/**
	 * This setter and the ones below delegate to currentCache and do nothing once onDestroy has
	 * cleared it; status changes come back through statusListener.
	 */
	public void setProgress(String fileName, int progress) {
		if (this.currentCache != null) {
			this.currentCache.setProgress(fileName, progress);
		}
	}

	/**
	 * @param fileName
	 * @param status
	 */
	public void setItemStatus(String fileName, CacheItem.Status status) {
		if (this.currentCache != null) {
			this.currentCache.setItemStatus(fileName, status);
		}
	}

	/**
	 * 
	 * @param fileName
	 * @param progress
	 * @param status
	 */
	public void setProgressAndStatus(String fileName, int progress, CacheItem.Status status) {
		if (this.currentCache != null) {
			this.currentCache.setProgressAndStatus(fileName, progress, status);
		}
	}

	/**
	 * Mark an item as existing in cache.
	 * @param fileName
	 */
	public void setItemExists(String fileName, boolean exists) {
		if (this.currentCache != null) {
			this.currentCache.setItemExists(fileName, exists);
		}
	}

	/**
	 * 
	 * @param fromURI
	 * @param overwrite
	 * @param startPlaying
	 * @param pendingIntent
	 * @return Returns true if the operation is in queue or will be started soon.
	 */
	public boolean startDownload(String fromURI, boolean overwrite, boolean startPlaying,
		PendingIntent pendingIntent) {
		// Do not download twice
		if (isPendingDownload(fromURI)) {
			// A URI already pending returns true without touching status, count or notification. A
			// null URI is never pending and falls through to the false branch below.
			return true;
		}
		if (this.currentCache != null && fromURI != null && fromURI.length() > 0) {

			// With overwrite false, a cached item whose file still exists is answered from the
			// cache; if the file is gone, the download goes ahead and a new path is stored.
			if (overwrite == false && this.currentCache.isCached(fromURI)) {
				// Check if file exists
				String path = this.currentCache.getFilePath(fromURI);
				File file = new File(path);
				if (file.exists()) {
					// File exists: cancel launch
					this.currentCache.setItemStatus(fromURI, CacheItem.Status.READY);
					broadcastAlreadyInCache(fromURI, path);
					return true;
				}
			}
			// Check connection
			if (NetworkUtil.isConnectionAvailable() == false) {
				// No network connection: cancel launch
				return false;
			}

			// Foreground notification, once a download is sure to be launched: no reply lowers the
			// count for the requests answered above
			showForegroundNotification(getNotificationBuilder()
				.setContentText("")
				.build());
			// QUEUED is set before the downloader starts, so cancelDownload can already cancel the
			// item.
			this.currentCache.setItemStatus(fromURI, CacheItem.Status.QUEUED);

			// Set download directory
			File dir = new File(this.currentCache.getDirectory());
			dir.mkdirs();

			// Set local file name
			String fileName = this.currentCache.createFileName(fromURI);
			// The generated name is stored in the item first, so TO_PATH below reads the full path
			// back from the cache.
			this.currentCache.setFilePath(fromURI, fileName);

			// Launch downloader service
			Intent intent = new Intent(this, FileDownloader.class);
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI", fromURI);
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.TO_PATH", this.currentCache.getFilePath(fromURI));
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.ACCEPT_HEADER", "audio/*");
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.AUTOPLAY", startPlaying);
			// Records which cache file was current at start; FileDownloaderReceiver reads this
			// extra from replies to tell whether a result belongs to the current cache.
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.TIMESTAMP", System.currentTimeMillis());
			if (pendingIntent != null) {
				intent.putExtra("com.brirenex.lgudaraayuofln.extra.AUTOPLAY_INTENT", pendingIntent);
			}
			// Do not overwrite an existing file
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.OVERWRITE", false);
			// Signal mime type to skip
			ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
			// text/html responses are listed as unacceptable for the downloader.
			unacceptableMimeTypes.add("text/html");
			intent.putStringArrayListExtra("com.brirenex.lgudaraayuofln.extra.UNACCEPTABLE_MIME_TYPES", unacceptableMimeTypes);
			startService(intent);

			// Added after startService; from here on isPendingDownload blocks duplicate requests,
			// and the receivers know this URI raised activeDownloads.
			addPendingDownload(fromURI);

			return true;

		} else {
			return false;
		}
	}

	/**
	 * Delete a file from cache.
	 * @return True if the operation is in queue or will be started soon.
	 */
	public boolean deleteFile(final String fileName) {
		// Returns true whenever the item is cached, even when its path is empty and nothing is
		// deleted; an unknown key returns false.
		if (this.currentCache != null && fileName != null && fileName.length() > 0
			&& this.currentCache.isCached(fileName)) {
			// Delete file
			final String path = this.currentCache.getFilePath(fileName);
			if (path == null || path.length() <= 0) {
				// Invalid path: nothing to delete
			} else {
				File file = new File(path);
				if (file.exists()) {
					// File exists: delete it
					FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
						@Override
						public void onDeleteEnded(boolean success) {
							// Runs when the asynchronous delete ends and uses whatever cache is
							// current at that moment.
							if (success) {
								currentCache.setItemExists(fileName, false);
								currentCache.setItemStatus(fileName, CacheItem.Status.READY);
								broadcastDeleted(fileName, path);
							} else {
								broadcastErrorMessage(fileName, getString(R.string.unable_to_delete_file, path));
							}
						}
					});
					// Only the path is handed to the task; the item is updated in the callback.
					task.execute(path);
				} else {
					// File already gone: only update the item
					this.currentCache.setItemExists(fileName, false);
					// No DELETED broadcast is sent when the file was already missing; the status
					// returns to READY in both cases.
					this.currentCache.setItemStatus(fileName, CacheItem.Status.READY);
				}
			}
			return true;
		} else {

			return false;
		}
	}

	/**
	 * Downloads the given URI without overwriting and without autoplay.
	 */
	public boolean download(String uri) {
		// Equivalent to an ACTION DOWNLOAD request with OVERWRITE and AUTOPLAY both false and no
		// autoplay intent.
		return startDownload(uri, false, false, null);
	}

	/**
	 * Cancels a queued or running download.
	 */
	public void cancelDownload(String fileName) {
		if (this.currentCache != null && fileName != null && fileName.length() > 0) {
			CacheItem.Status status = this.currentCache.getStatus(fileName);
			// Only QUEUED or DOWNLOADING items are cancelled. The outcome comes back as a
			// CANCELLED broadcast, which releases the pending entry and lowers activeDownloads.
			if (status == CacheItem.Status.QUEUED || status == CacheItem.Status.DOWNLOADING) {
				Intent intent = new Intent("com.brirenex.lgudaraayuofln.FileDownloader.action.CANCEL", null,
					getApplicationContext(), FileDownloader.class);
				intent.putExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI", fileName);
				intent.putExtra("com.brirenex.lgudaraayuofln.extra.TIMESTAMP", System.currentTimeMillis());
				intent.putExtra("com.brirenex.lgudaraayuofln.extra.AUDIO_CACHE_FILENAME", this.currentFileName);
				startService(intent);
			}
		}
	}

	/**
	 * 
	 * @return
	 */
	public String getCacheDirectory() {
		// These getters return neutral values (an empty string, false or CacheItem.empty()) when
		// currentCache is null, which happens after onDestroy.
		return this.currentCache != null ? this.currentCache.getDirectory() : "";
	}

	/**
	 * 
	 * @param uri
	 * @return
	 */
	public CacheItem getItem(String uri) {
		return this.currentCache != null ? this.currentCache.getItem(uri) : CacheItem.empty();
	}

	/**
	 * 
	 * @param uri
	 * @return
	 */
	public boolean hasItem(String uri) {
		return this.currentCache != null ? this.currentCache.hasItem(uri) : false;
	}

	/**
	 * 
	 * @param uri
	 * @return
	 */
	public boolean isCached(String uri) {
		return this.currentCache != null ? this.currentCache.isCached(uri) : false;
	}

	/**
	 *
	 * @param uri
	 * @return
	 */
	public String getFilePath(String uri) {
		return this.currentCache != null ? this.currentCache.getFilePath(uri) : "";
	}

	/**
	 * 
	 * @param uri
	 * @return
	 */
	public String getItemFileName(String uri) {
		return this.currentCache != null ? this.currentCache.getItemFileName(uri) : "";
	}

	/**
	 * 
	 * @param uri
	 * @return
	 */
	final boolean isPendingDownload(String uri) {
		// False for a null URI or when nothing is pending.
		return this.pendingDownloads != null && uri != null
			? this.pendingDownloads.contains(uri) : false;
	}

	/**
	 * Optional extra receiver of status changes; statusListener forwards to it when it is set.
	 */
	private AudioCacheListener.StatusListener listener;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Broadcast receivers
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Receives status broadcasts from the file downloader and forwards them
	 * as audio cache broadcasts.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			String cacheFileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.AUDIO_CACHE_FILENAME");
			// isCurrent is true only when the reply's AUDIO_CACHE_FILENAME equals the file current
			// now. After setCurrentFile switched files it is false, and the item is then updated
			// only if the new current cache also holds its key.
			boolean isCurrent = cacheFileName != null && cacheFileName.equals(currentFileName);

			// Checks whether the item corresponds to an entry in current cache
			if ("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

				String fromURI = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0) {
					if (isCurrent || currentCache.hasItem(fromURI)) {
						String toPath = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.TO_PATH");
						// Marks the item as downloading and records it as pending; adding an
						// already pending URI changes nothing.
						currentCache.setItemStatus(fromURI, CacheItem.Status.DOWNLOADING);

						// Pass on broadcast
						addPendingDownload(fromURI);
						// Re-broadcast under the AudioCache action with the source URI and target
						// path.
						broadcastDownloading(fromURI, toPath);
					}
				}
			}

			// Checks whether the item corresponds to an entry in current cache
			if ("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

				String fromURI = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0) {

					if (isCurrent || currentCache.hasItem(fromURI)) {
						String toPath = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.TO_PATH");
						// The item is marked present on disk before its status changes, so
						// listeners reacting to DOWNLOADED already see it as existing.
						currentCache.setItemExists(fromURI, true);
						currentCache.setItemStatus(fromURI, CacheItem.Status.DOWNLOADED);
						// Launch if required; for another cache the updater's reply launches it
						if (isCurrent && intent.getBooleanExtra("com.brirenex.lgudaraayuofln.extra.AUTOPLAY", false)) {
							// Autoplay fires here only for the current cache; a PendingIntent that
							// was canceled is skipped.
							PendingIntent pi = intent.getParcelableExtra("com.brirenex.lgudaraayuofln.extra.AUTOPLAY_INTENT");
							if (pi != null) {
								try {
									pi.send();
								} catch (PendingIntent.CanceledException ex) {
									;
								}
							}
						}

						// Foreground notification
						boolean foregroundStarted = isCurrent || isPendingDownload(fromURI);
						// foregroundStarted is read before the URI leaves pendingDownloads;
						// reversing the order would make isPendingDownload false and skip the
						// decrement.
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromURI);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}

						// Broadcast; for another cache the updater's reply sends it
						if (isCurrent) {
							broadcastDownloaded(fromURI, toPath);
						}

						if (foregroundStarted) {
							activeDownloads--;
							// Example: two downloads started give activeDownloads 2; the first
							// DOWNLOADED leaves 1 and the service stays in foreground; the second
							// reaches 0, saves a changed cache and removes the notification. The
							// clamp keeps extra decrements from going negative.
							if (activeDownloads <= 0) {
								activeDownloads = 0;
								saveIfChanged();
								stopForeground(true);
							}
						}
					}

					// Runs for every non-current reply. If the current cache held the key, the URI
					// has just left pendingDownloads, so the updater's SAVED reply only broadcasts
					// and does not lower the count a second time.
					if (!isCurrent) {
						// Launch an update not on current cache, because there is
						// no guarantee the target cache is loaded
						final String toPath = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.TO_PATH");
						if (cacheFileName != null && cacheFileName.isEmpty() == false
							&& fromURI != null && fromURI.isEmpty() == false
							&& toPath != null && toPath.isEmpty() == false) {
							// All extras of the downloader reply are copied, so the autoplay
							// extras travel to the updater together with KEY and PATH.
							Intent updateIntent = new Intent("com.brirenex.lgudaraayuofln.AudioCacheUpdater.action.SET_DOWNLOADED", null,
								getApplicationContext(), AudioCacheUpdater.class);
							if (intent != null) {
								updateIntent.putExtras(intent.getExtras());
							}
							updateIntent.putExtra("com.brirenex.lgudaraayuofln.extra.AUDIO_CACHE_FILENAME", cacheFileName);
							updateIntent.putExtra("com.brirenex.lgudaraayuofln.extra.KEY", fromURI);
							updateIntent.putExtra("com.brirenex.lgudaraayuofln.extra.PATH", toPath);
							// Started as a foreground service, so on Android O and later
							// AudioCacheUpdater has to call startForeground soon after it starts.
							ContextCompat.startForegroundService(AudioCacheService.this, updateIntent);
						}
					}
				}
			}

			if ("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.PROGRESS".equals(action)) {

				String fromURI = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0
					&& (isCurrent || currentCache.hasItem(fromURI))) {

					// Missing byte counts default to 0.
					long progressBytes = intent.getLongExtra("com.brirenex.lgudaraayuofln.extra.PROGRESS_BYTES", 0);
					long totalBytes = intent.getLongExtra("com.brirenex.lgudaraayuofln.extra.TOTAL_BYTES", 0);
					String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.TO_PATH");
					if (fileName != null) {
						// Only the last path component is shown, e.g. /x/song.mp3 becomes
						// song.mp3.
						fileName = getBaseName(fileName);
					} else {
						fileName = "";
					}
					// The shared builder gets this file's name and byte counts, both cast to int;
					// e.g. 512 of 2048 bytes shows a quarter-filled bar.
					Notification n = getNotificationBuilder()
						.setContentText(fileName)
						.setProgress((int)totalBytes, (int)progressBytes, false)
						.build();
					// Posted under the foreground id, so it replaces the current notification in
					// place.
					notificationManager.notify(BACKGROUND_STATUS_NOTIFICATION, n);
				}
			}

			// Checks whether the item corresponds to an entry in current cache
			if ("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.CANCELLED".equals(action)) {

				String fromURI = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0) {
					if (isCurrent || currentCache.hasItem(fromURI)) {
						// The status is set only when the key belongs to the current cache; the
						// count below is adjusted either way.
						currentCache.setItemStatus(fromURI, CacheItem.Status.CANCELLED);
					}

					// Foreground notification, also for a download started for another cache
					boolean foregroundStarted = isCurrent || isPendingDownload(fromURI);
					// As in DOWNLOADED, pending membership is read into foregroundStarted before
					// removal.
					if (pendingDownloads != null) {
						pendingDownloads.remove(fromURI);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}
					}
					if (foregroundStarted) {
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}

			// Checks whether the item corresponds to an entry in current cache
			if ("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.ERROR".equals(action)) {

				String fromURI = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI");
				if (fromURI != null && fromURI.length() > 0) {
					if (isCurrent || currentCache.hasItem(fromURI)) {
						// The status is set only when the key belongs to the current cache; the
						// pending entry and count are released below either way.
						currentCache.setItemStatus(fromURI, CacheItem.Status.ERROR);

						// Broadcast
						String error = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.ERROR_MESSAGE");
						// A non-empty ERROR_MESSAGE is forwarded without the FILE extra; otherwise
						// the generic error with an empty FILE is sent.
						if (error != null && error.length() > 0) {
							Intent errorIntent = new Intent();
							errorIntent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.ERROR");
							errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
							errorIntent.putExtra("com.brirenex.lgudaraayuofln.extra.ERROR_MESSAGE", error);
							localBroadcastManager.sendBroadcast(errorIntent);
						} else {
							broadcastError();
						}
					}

					// Foreground notification, also for a download started for another cache
					boolean foregroundStarted = isCurrent || isPendingDownload(fromURI);
					if (pendingDownloads != null) {
						pendingDownloads.remove(fromURI);
						if (pendingDownloads.isEmpty()) {
							pendingDownloads = null;
						}
					}
					if (foregroundStarted) {
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
			}
		}

		/**
		 * 
		 * @param fromURI
		 * @param toPath
		 */
		private void broadcastDownloading(String fromURI, String toPath) {
			// Re-broadcasts the downloader's DOWNLOADING event as the AudioCache action with the
			// same URI and path.
			Intent intent = new Intent();
			intent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.DOWNLOADING");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI", fromURI);
			intent.putExtra("com.brirenex.lgudaraayuofln.extra.TO_PATH", toPath);
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	/**
	 * Receives the results of cache saving.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.brirenex.lgudaraayuofln.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FILENAME");
				// Replies for a name other than the one being saved, such as a late reply for an
				// earlier file, are dropped without touching state.
				if (fileName == null || fileName.equals(savingFileName) == false) {
					// This was not the event we were waiting for
					return;
				}
				// The time is taken when the reply arrives, so a change stamped before then counts
				// as saved; e.g. changes at 100 and 150 ms and SAVED at 200 ms leave
				// hasUnsavedChanges false.
				lastSaveTime = System.currentTimeMillis();
				// Broadcast
				Intent savedIntent = new Intent();
				savedIntent.setAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra("com.brirenex.lgudaraayuofln.extra.FILENAME", fileName);
				localBroadcastManager.sendBroadcast(savedIntent);
				// Clearing savingFileName lets the next save start; a pending load, if any, starts
				// right after.
				savingFileName = "";
				if (pendingFileName != null && pendingFileName.length() > 0) {
					loadCache(pendingFileName);
					pendingFileName = "";
				}
				return;
			}

			if ("com.brirenex.lgudaraayuofln.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FILENAME");
				if (fileName == null || fileName.equals(savingFileName) == false) {
					// This was not the event we were waiting for
					return;
				}
				// Broadcast
				broadcastCancelled(fileName);
				// Cancellation leaves lastSaveTime unchanged, so the cache still counts as
				// unsaved.
				savingFileName = "";
				if (pendingFileName != null && pendingFileName.length() > 0) {
					loadCache(pendingFileName);
					pendingFileName = "";
				}
				return;
			}
			if ("com.brirenex.lgudaraayuofln.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FILENAME");
				if (fileName == null || fileName.equals(savingFileName) == false) {
					// This was not the event we were waiting for
					return;
				}
				// An error also leaves lastSaveTime unstamped, so a later conditional save tries
				// again.
				broadcastError();
				savingFileName = "";
				if (pendingFileName != null && pendingFileName.length() > 0) {
					loadCache(pendingFileName);
					pendingFileName = "";
				}
				return;
			}
		}
	}

	/**
	 * Receives the results of cache loading.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.brirenex.lgudaraayuofln.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FILENAME");
				// Empty or missing names are ignored before any branch.
				if (fileName == null || fileName.isEmpty()) {
					return;
				}
				// The loaded cache is adopted as the current one, the current items are merged
				// into it, and it is registered under currentFileName, so the merged file's
				// content lives on under the current name.
				if (intent.getBooleanExtra("com.brirenex.lgudaraayuofln.extra.MERGE_AND_DELETE", false)) {
					boolean merged = false;
					// Does not change cache if file is the current file
					if (fileName != null && fileName.length() > 0
						&& fileName.equals(currentFileName) == false) {
						AudioCacheMap cache = getCache(fileName);
						if (cache != null) {
							// Merge from the given file
							if (cache != null) {
								cache.deleteListener = fileDeleteCallback;
								cache.statusListener = statusListener;
								if (cache != currentCache && currentCache != null) {
									cache.mergeFrom(currentCache);
								}
								currentCache = cache;
								registerCache(currentFileName, currentCache);
							}

							// Then delete the file
							File file = getFileStreamPath(fileName);
							String path = file.getAbsolutePath();
							if (file.exists()) {
								FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.DeleteCallback() {
									@Override
									public void onDeleteEnded(boolean success) {
										// Nothing to do once the merged file is deleted
									}
								});
								task.execute(path);

							}

							// Marked not found at once, before the delete has finished, so later
							// mergeAndDelete calls skip this file.
							markNotFound(AudioCacheService.this, fileName);
							merged = true;

							if (fileName != null && fileName.length() > 0) {
								if (cacheMaps != null) {
									// Dropping the entry leaves the adopted cache registered only
									// under currentFileName.
									cacheMaps.remove(fileName);
								}
							}
						}
					}
					// When no cache was registered under the name, nothing changes and no LOADED
					// is sent.
					if (merged) {
						// Stamped so the merged content is written by the next conditional save.
						lastChangeTime = System.currentTimeMillis();
						broadcastLoaded(fileName);
					}
				} else if (fileName.equals(currentFileName)) {
					// Only a load of the current file switches the cache
					switchToCache(fileName, true);
					// The pending name is cleared so a finished save does not load this file
					// again.
					if (fileName.equals(pendingFileName)) {
						pendingFileName = "";
					}
					// Stamped so the merged items are written by the next conditional save.
					lastChangeTime = System.currentTimeMillis();
					broadcastLoaded(fileName);
					loadingFileName = "";
				} else if (fileName.equals(loadingFileName)) {
					// A load of another file ends too, so it can be asked for again
					loadingFileName = "";
				}
				return;
			}

			if ("com.brirenex.lgudaraayuofln.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FILENAME");
				// Only a cancellation of the awaited load is reported, and only it clears
				// loadingFileName.
				if (fileName == null || fileName.equals(loadingFileName) == false) {
					// This was not the event we were waiting for
					return;
				}
				broadcastCancelled(fileName);
				loadingFileName = "";
				return;
			}

			if ("com.brirenex.lgudaraayuofln.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
				String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FILENAME");
				// For merge-and-delete requests the missing file is only marked, with no error
				// broadcast; loadingFileName is not involved because mergeAndDelete does not set
				// it.
				if (intent.getBooleanExtra("com.brirenex.lgudaraayuofln.extra.MERGE_AND_DELETE", false)) {
					markNotFound(AudioCacheService.this, fileName);
					return;
				}
				// Outside merge-and-delete, only the awaited load reports FILE_NOT_FOUND as an
				// error.
				if (fileName == null || fileName.equals(loadingFileName) == false) {
					// This was not the event we were waiting for
					return;
				}
				broadcastError();
				loadingFileName = "";
				return;
			}

			if ("com.brirenex.lgudaraayuofln.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FILENAME");
				// Errors of merge-and-delete requests are dropped without marking, so a later
				// mergeAndDelete asks for the same file again.
				if (intent.getBooleanExtra("com.brirenex.lgudaraayuofln.extra.MERGE_AND_DELETE", false)) {
					return;
				}
				if (fileName == null || fileName.equals(loadingFileName) == false) {
					// This was not the event we were waiting for
					return;
				}
				broadcastError();
				loadingFileName = "";
				return;
			}
		}
	}

	/**
	 * Receives the results of updates made to caches that are not the current one.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.brirenex.lgudaraayuofln.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
				String fromURI = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.KEY");
				if (fromURI != null && fromURI.length() > 0) {
					String toPath = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.PATH");
					// Launch if required
					if (intent.getBooleanExtra("com.brirenex.lgudaraayuofln.extra.AUTOPLAY", false)) {
						// For a download into another cache, autoplay is triggered here, on the
						// updater's SAVED reply, rather than in FileDownloaderReceiver.
						PendingIntent pi = intent.getParcelableExtra("com.brirenex.lgudaraayuofln.extra.AUTOPLAY_INTENT");
						if (pi != null) {
							try {
								pi.send();
							} catch (PendingIntent.CanceledException ex) {
								;
							}
						}
					}

					// Foreground notification
					if (isPendingDownload(fromURI)) {
						// Foreground notification
						if (pendingDownloads != null) {
							// The URI is still pending only when the current cache did not hold
							// its key, so the count raised at start is lowered here.
							pendingDownloads.remove(fromURI);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						// Broadcast
						broadcastDownloaded(fromURI, toPath);

						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					} else {
						// Not pending: the count was already lowered in FileDownloaderReceiver, so
						// only the broadcast is sent.
						broadcastDownloaded(fromURI, toPath);
					}
				}
				return;
			}

			if ("com.brirenex.lgudaraayuofln.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
				String fromURI = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.KEY");
				if (fromURI != null && fromURI.length() > 0) {
					if (isPendingDownload(fromURI)) {
						// Foreground notification
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromURI);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						// Cancel and error replies only release the pending entry and the count;
						// the target cache is not loaded here, so no status is set.
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
				return;
			}

			if ("com.brirenex.lgudaraayuofln.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
				String fromURI = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.KEY");
				if (fromURI != null && fromURI.length() > 0) {
					if (isPendingDownload(fromURI)) {
						// Foreground notification
						if (pendingDownloads != null) {
							pendingDownloads.remove(fromURI);
							if (pendingDownloads.isEmpty()) {
								pendingDownloads = null;
							}
						}
						// Same release as for CANCELLED, with no broadcast to clients.
						activeDownloads--;
						if (activeDownloads <= 0) {
							activeDownloads = 0;
							saveIfChanged();
							stopForeground(true);
						}
					}
				}
				return;
			}
		}
	}

	/******************************************************************************************/
	/* Service implementation
	/******************************************************************************************/

	@Override
	public IBinder onBind(Intent intent) {
		// A new LocalBinder wrapping this service is returned for each bind.
		return new LocalBinder<>(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Request onRebind when clients bind again
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channel audio_cache has to exist before a notification built with that id is posted
			// on Android O and later; low importance, hidden on the lock screen, with no badge,
			// lights or vibration.
			NotificationChannel channel;
			channel = new NotificationChannel("audio_cache",
				getString(R.string.audio_manager_notification_channel),
				NotificationManager.IMPORTANCE_LOW);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			channel.setShowBadge(false);
			channel.enableLights(false);
			channel.enableVibration(false);
			this.notificationManager.createNotificationChannel(channel);
		}

		// Data
		// Prevents null pointer from application code, by providing a non-null cache
		// anyway, and a listener
		if (this.currentCache == null || this.currentCache == AudioCacheMap.EMPTY) {
			// AudioCacheMap.EMPTY is replaced as well, so the public setters act on a map of this
			// service's own.
			this.currentCache = new AudioCacheMap(getDefaultCapacity(), this.fileDeleteCallback);
		}
		// The field initializer attaches only the delete callback; the status listener is attached
		// here.
		this.currentCache.statusListener = this.statusListener;

		// Downloader
		if (this.downloaderReceiver == null) {
			// Broadcast receiver
			IntentFilter intentFilter = new IntentFilter("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.DOWNLOADING");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.FileDownloader.broadcast.ERROR");
			// A broadcast that carries CATEGORY_DEFAULT matches a filter only when the filter
			// lists that category too.
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.downloaderReceiver = new FileDownloaderReceiver();
			if (this.downloaderReceiver != null) {
				localBroadcastManager.registerReceiver(this.downloaderReceiver, intentFilter);
			}
		}

		// Saver
		if (this.saverReceiver == null) {
			// Broadcast receiver
			IntentFilter intentFilter = new IntentFilter("com.brirenex.lgudaraayuofln.AudioCacheSaver.broadcast.SAVED");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.AudioCacheSaver.broadcast.CANCELLED");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.AudioCacheSaver.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.saverReceiver = new AudioCacheSaverReceiver();
			if (this.saverReceiver != null) {
				localBroadcastManager.registerReceiver(this.saverReceiver, intentFilter);
				// Starting from an empty name gives the receivers' equals checks a non-null value
				// to compare with.
				savingFileName = "";
			}
		}

		// Loader
		if (this.loaderReceiver == null) {
			// Broadcast receiver
			IntentFilter intentFilter = new IntentFilter("com.brirenex.lgudaraayuofln.AudioCacheLoader.broadcast.LOADED");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.AudioCacheLoader.broadcast.CANCELLED");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.AudioCacheLoader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.loaderReceiver = new AudioCacheLoaderReceiver();
			if (this.loaderReceiver != null) {
				localBroadcastManager.registerReceiver(this.loaderReceiver, intentFilter);
				// Same for loads: no load is awaited when the receiver is first registered.
				loadingFileName = "";
			}
		}

		// Updater
		if (this.updaterReceiver == null) {
			// Broadcast receiver
			IntentFilter intentFilter = new IntentFilter("com.brirenex.lgudaraayuofln.AudioCacheUpdater.broadcast.SAVED");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.AudioCacheUpdater.broadcast.CANCELLED");
			intentFilter.addAction("com.brirenex.lgudaraayuofln.AudioCacheUpdater.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			this.updaterReceiver = new AudioCacheUpdaterReceiver();
			if (this.updaterReceiver != null) {
				localBroadcastManager.registerReceiver(this.updaterReceiver, intentFilter);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startID) {
		String action = intent.getAction();
		// START only brings up the service and does nothing else.
		if ("com.brirenex.lgudaraayuofln.AudioCache.action.START".equals(action)) {
			return START_NOT_STICKY;
		}

		if ("com.brirenex.lgudaraayuofln.AudioCache.action.SAVE_CACHE".equals(action)) {
			String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FILENAME");
			// An empty FILENAME falls back to the current file; when both are empty, startSaving
			// ignores the request.
			if ((fileName == null || fileName.length() == 0)
				&& this.currentFileName != null && this.currentFileName.length() > 0) {
				fileName = this.currentFileName;
			}
			// If required, save only if changes occurred
			if (intent.getBooleanExtra("com.brirenex.lgudaraayuofln.extra.ONLY_IF_CHANGED", false) == false
				|| hasUnsavedChanges()) {
				// Without ONLY_IF_CHANGED the save always starts, unless the same name is already
				// being saved.
				saveCache(fileName);
			}
		} else if ("com.brirenex.lgudaraayuofln.AudioCache.action.LOAD_CACHE".equals(action)) {
			String fileName = intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FILENAME");
			if ((fileName == null || fileName.length() == 0)
				&& this.currentFileName != null && this.currentFileName.length() > 0) {
				fileName = this.currentFileName;
			}
			// A name still empty after the fallback leaves loadCache with nothing to do.
			loadCache(fileName);
		} else if ("com.brirenex.lgudaraayuofln.AudioCache.action.SET_ITEM".equals(action)) {
			// Nothing to do for this action
		} else if ("com.brirenex.lgudaraayuofln.AudioCache.action.DOWNLOAD".equals(action)) {
			// The boolean result is ignored here; clients learn the outcome from the broadcasts.
			startDownload(
				intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI"),
				intent.getBooleanExtra("com.brirenex.lgudaraayuofln.extra.OVERWRITE", false),
				intent.getBooleanExtra("com.brirenex.lgudaraayuofln.extra.AUTOPLAY", false),
				intent.getParcelableExtra("com.brirenex.lgudaraayuofln.extra.AUTOPLAY_INTENT"));
		} else if ("com.brirenex.lgudaraayuofln.AudioCache.action.DELETE".equals(action)) {
			// The FROM_URI extra is the item key that deleteFile expects.
			deleteFile(intent.getStringExtra("com.brirenex.lgudaraayuofln.extra.FROM_URI"));
		}

		// With START_NOT_STICKY the system does not recreate the service to redeliver commands
		// after its process is killed.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onLowMemory() {
		// Only the base class runs; no cache is dropped or saved here.
		super.onLowMemory();
	}

	@Override
	public void onDestroy() {
		// Downloader
		if (this.downloaderReceiver != null) {
			// Receivers are removed first, so no late reply reaches them after currentCache is
			// cleared below.
			localBroadcastManager.unregisterReceiver(this.downloaderReceiver);
			this.downloaderReceiver = null;
		}

		// Saver
		if (this.saverReceiver != null) {
			localBroadcastManager.unregisterReceiver(this.saverReceiver);
			this.saverReceiver = null;
			// Any save still running is no longer awaited.
			this.savingFileName = "";
		}

		// Loader
		if (this.loaderReceiver != null) {
			localBroadcastManager.unregisterReceiver(this.loaderReceiver);
			this.loaderReceiver = null;
			this.loadingFileName = "";
		}

		// Updater
		if (this.updaterReceiver != null) {
			localBroadcastManager.unregisterReceiver(this.updaterReceiver);
			this.updaterReceiver = null;
		}

		// Data

		// Save the current cache to its file if it changed
		saveIfChanged();

		// The conditional save above must run before currentCache is cleared, since startSaving
		// ignores a null cache. The listeners are detached because the cache stays in the static
		// registry and can outlive this service.
		if (this.currentCache != null) {
			this.currentCache.statusListener = null;
			this.currentCache.deleteListener = null;
		}
		
		// From here on the getters return their neutral values and the setters do nothing.
		this.currentCache = null;

		super.onDestroy();
	}

	/**
	 * Removing the task neither stops downloads nor saves here; only the base class runs.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Always call superclass
		super.onTaskRemoved(rootIntent);
	}

}
