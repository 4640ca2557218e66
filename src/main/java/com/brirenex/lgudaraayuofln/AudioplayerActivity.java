/*
 * Drives the track list screen. On creation it binds to AudioCacheService, asks the playlist
 * service to load the saved playlist, and listens for playlist and cache broadcasts. A NOT_LOADED
 * reply starts an expand from resource arrays that also saves the result, while LOADED and
 * EXPANDED replies fill the list. Rows read their download state from the bound service on each
 * bind, so the connection and cache broadcasts only need to refresh the adapter.
 */
package com.brirenex.lgudaraayuofln;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen: lists the playlist's tracks, plays a tapped track through AudioService,
 * downloads, cancels and deletes tracks through AudioCacheService, and shows a track's info.
 */
public class AudioplayerActivity extends Activity {
	/**
	 * Read by the load request and given as the save target of the expand request.
	 */
	static final String PLAYLIST_FILE = "playlist";
	static final String CACHE_FILE = "audio_cache";
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_LOADING = 3;

	// Track info shown by dialog 2
	String errorMessage;
	boolean showTrackInfo;
	/**
	 * updateTrackInfo joins the non-empty fields among these into trackInfoText, in its own fixed
	 * order.
	 */
	String trackTitle = "";
	String trackArtist = "";
	String trackAlbum = "";
	String trackGenre = "";
	String trackYear = "";
	String trackComment = "";
	String trackDescription = "";
	String trackPath = "";
	String trackUrl = "";
	String trackFileName = "";
	String trackLocation = "";
	String trackInfoTitle = "";
	String trackId = "";
	String trackDetails = "";
	private String trackInfoText = "";
	/**
	 * Marks the info request in progress; the posted runnable does nothing once this no longer
	 * holds its item.
	 */
	private AudioItem trackInfoItem;

	private final List<AudioItem> items = new ArrayList<>();
	/**
	 * Made while the activity is constructed on the main thread, so posted runnables, metadata
	 * reads included, run on the main thread.
	 */
	private final Handler handler = new Handler();
	private TrackAdapter adapter;
	/**
	 * Null until the connection arrives and after a disconnect; rows and hasCachedFile check it
	 * before use.
	 */
	private AudioCacheService cacheService;

	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Unchecked cast: the binder must be a LocalBinder wrapping AudioCacheService.
			cacheService = ((LocalBinder<AudioCacheService>) binder).getService();
			cacheService.setCurrentFile(CACHE_FILE);
			// Rows bound before this showed READY and a disabled button, so all are redrawn.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			cacheService = null;
		}
	};

	private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED.equals(action)) {
				// A missing or stale playlist leads to a rebuild from resources rather than an
				// error.
				expandPlaylist();
			} else {
				// LOADED and EXPANDED both read the shared current playlist, not the intent
				// extras.
				showPlaylist(PlaylistManager.getCurrentPlaylist());
			}
		}
	};

	private final BroadcastReceiver cacheReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any of the three cache actions redraws every row; each row reads its new state from
			// the service, not from the broadcast.
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audioplayer);
		RecyclerView list = (RecyclerView) findViewById(R.id.track_list);
		list.setLayoutManager(new ColumnGridLayoutManager(this, 1));
		adapter = new TrackAdapter();
		list.setAdapter(adapter);

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter playlistFilter = new IntentFilter(PlaylistManager.BROADCAST_PLAYLIST_LOADED);
		playlistFilter.addAction(PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
		playlistFilter.addAction(PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
		playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastManager.registerReceiver(playlistReceiver, playlistFilter);
		// These names are written out literally and must equal the actions the cache service
		// sends.
		IntentFilter cacheFilter = new IntentFilter("com.brirenex.lgudaraayuofln.AudioCache.broadcast.STATUS_CHANGE");
		cacheFilter.addAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.DOWNLOADED");
		cacheFilter.addAction("com.brirenex.lgudaraayuofln.AudioCache.broadcast.DELETED");
		cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastManager.registerReceiver(cacheReceiver, cacheFilter);

		// The service stays bound for the activity's whole life and is released in onDestroy.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		// Both receivers are registered above before the load starts, so no reply can arrive
		// unheard.
		startService(PlaylistManager.createLoadIntent(this, PLAYLIST_FILE));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playlistReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(cacheReceiver);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	/**
	 * The saved playlist is missing or stale: builds it again from the resources and saves it.
	 */
	private void expandPlaylist() {
		// Seeds the current playlist with only an id and a title from string resources; the expand
		// request builds on it.
		PlaylistManager.setCurrentPlaylist(new Playlist(getString(R.string.playlist_id),
			getString(R.string.playlist_title)));
		Intent intent = new Intent(PlaylistManager.getPackagePrefix() + "action.EXPAND", null, this,
			PlaylistManager.class);
		intent.putExtra(PlaylistManager.EXTRA_FILES_RES_ID, R.array.playlist_files);
		intent.putExtra(PlaylistManager.EXTRA_TITLES_RES_ID, R.array.playlist_titles);
		intent.putExtra(PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, R.array.playlist_descriptions);
		intent.putExtra(PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, R.array.playlist_track_types);
		intent.putExtra(PlaylistManager.EXTRA_FILENAME, PLAYLIST_FILE);
		// Saving the expanded playlist to PLAYLIST_FILE lets a later load find it.
		intent.putExtra(PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, true);
		startService(intent);
	}

	private void showPlaylist(Playlist playlist) {
		// A null playlist leaves the list as it was.
		if (playlist != null) {
			((TextView) findViewById(R.id.playlist_title)).setText(playlist.name);
			Glide.with(this).load(playlist.imageUrl).placeholder(R.drawable.playlist_placeholder)
				.into((ImageView) findViewById(R.id.playlist_image));
			// Replaces the whole list, then refreshes the adapter once.
			items.clear();
			items.addAll(playlist.tracks);
			adapter.notifyDataSetChanged();
		}
	}

	private boolean hasCachedFile(AudioItem item) {
		// Both the stored flag and the file on disk must agree, since isCached only reads the
		// flag; a flag left set for a deleted file counts as not cached.
		return cacheService != null && cacheService.isCached(item.url)
			&& new File(cacheService.getFilePath(item.url)).exists();
	}

	/**
	 * Hands the track, made ready to play, to the result callback: the cached file when the cache
	 * has it, else its URL.
	 */
	void playTrack(AudioItem item) {
		AudioCallbacks.ResultCallback callback = new AudioplayerActivity$16(this, item);
		// A cached track plays from its local file and an uncached one from its URL; a null or
		// empty URL goes to onError with code -1.
		if (hasCachedFile(item)) {
			callback.onResult(new TrackResult(cacheService.getFilePath(item.url)));
		} else if (item.url != null && item.url.length() > 0) {
			callback.onResult(new TrackResult(item.url));
		} else {
			callback.onError(getString(R.string.error_invalid_parameters), -1);
		}
	}

	/**
	 * Plays a track made ready by playTrack.
	 */
	static void handleTrackResult(AudioplayerActivity activity, AudioItem item, TrackResult trackResult) {
		// Only the URI is sent; the item is not used here.
		activity.startService(AudioService.createPlayIntent(activity, trackResult.uri));
	}

	void downloadTrack(AudioItem item) {
		// The request code comes from the URL's hash, so each track gets its own PendingIntent;
		// URLs with equal hashes share one, and FLAG_UPDATE_CURRENT gives it the later extras.
		// Autoplay plays the URL, not a cached path.
		PendingIntent autoplay = PendingIntent.getService(this, item.url.hashCode(),
			AudioService.createPlayIntent(this, item.url),
			PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		cacheService.startDownload(item.url, false, true, autoplay);
	}

	/**
	 * Shows dialog 3, then reads the cached file's metadata for dialog 2.
	 */
	void showTrackInfo(final AudioItem item) {
		trackInfoItem = item;
		showDialog(DIALOG_LOADING);
		// Null unless the cache flag is set and the file exists.
		final String path = hasCachedFile(item) ? cacheService.getFilePath(item.url) : null;
		// Written into the item the list shares, so it keeps the cached path, file name and
		// location, which is the path when cached and the URL otherwise.
		item.path = path != null ? path : "";
		item.fileName = path != null ? cacheService.getItemFileName(item.url) : "";
		item.location = path != null ? path : item.url;
		// Posted rather than run now, so the loading dialog is shown first; the runnable still
		// runs on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// A newer showTrackInfo call, or finishTrackInfoLoading, has replaced this item,
				// so this request is dropped.
				if (trackInfoItem != item) {
					return;
				}
				// Without a cached file no metadata is read; AudioplayerActivity$18 gets the item
				// instead.
				if (path == null) {
					new AudioplayerActivity$18(AudioplayerActivity.this, item).run();
					return;
				}
				TrackInfo info = new TrackInfo();
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(path);
					info.title = metadata(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
					info.artist = metadata(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
					info.album = metadata(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
					info.genre = metadata(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
					info.year = metadata(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
				} catch (RuntimeException e) {
					// setDataSource and extractMetadata throw RuntimeExceptions for an unreadable
					// file; AudioplayerActivity$19 is run and no info is delivered.
					new AudioplayerActivity$19(AudioplayerActivity.this).run();
					return;
				} finally {
					try {
						// Runs on both the success and the error path; its own exceptions are
						// swallowed so they cannot replace the outcome.
						retriever.release();
					} catch (Exception ignored) {
					}
				}
				new AudioplayerActivity$17(AudioplayerActivity.this, item).onTrackInfo(info);
			}
		});
	}

	private static String metadata(MediaMetadataRetriever retriever, int key) {
		String value = retriever.extractMetadata(key);
		// A missing tag becomes "", for example a file with no album tag gives album "".
		return value != null ? value : "";
	}

	/**
	 * The info request is answered.
	 */
	static void finishTrackInfoLoading(AudioplayerActivity activity) {
		// Clearing this makes a still-posted runnable for this item do nothing.
		activity.trackInfoItem = null;
	}

	/**
	 * Puts the track fields into the text dialog 2 shows.
	 */
	static void updateTrackInfo(AudioplayerActivity activity) {
		StringBuilder text = new StringBuilder();
		// Example: trackTitle "Song", trackArtist "", trackAlbum "LP" and the rest empty give
		// "Song\nLP".
		for (String field : new String[] {activity.trackTitle, activity.trackInfoTitle,
			activity.trackArtist, activity.trackAlbum, activity.trackGenre, activity.trackYear,
			activity.trackComment, activity.trackDetails, activity.trackDescription, activity.trackId, activity.trackPath,
			activity.trackLocation, activity.trackUrl, activity.trackFileName}) {
			if (field != null && field.length() > 0) {
				// A newline goes only between fields, never before the first.
				text.append(text.length() > 0 ? "\n" : "").append(field);
			}
		}
		activity.trackInfoText = text.toString();
	}

	/**
	 * Drops dialog 2 so that the next showDialog builds it with the new fields.
	 */
	static void prepareTrackInfoDialog(AudioplayerActivity activity) {
		activity.removeDialog(DIALOG_TRACK_INFO);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity builds each id once and reuses it until removeDialog drops it.
		if (id == DIALOG_LOADING) {
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.loading_track_info));
			return dialog;
		}
		if (id == DIALOG_TRACK_INFO) {
			return new AlertDialog.Builder(this).setTitle(R.string.track_info)
				.setMessage(trackInfoText).create();
		}
		// Unknown ids fall to the superclass, which returns null.
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Runs on every showDialog, so a reused dialog 2 still shows the latest text.
		if (id == DIALOG_TRACK_INFO) {
			((AlertDialog) dialog).setMessage(trackInfoText);
		}
	}

	private final class TrackAdapter extends RecyclerView.Adapter<TrackHolder> {
		@Override
		public TrackHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new TrackHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.audioplayer_track, parent, false));
		}

		@Override
		public void onBindViewHolder(TrackHolder holder, int position) {
			// Positions index items directly; items changes only on the main thread, with the
			// adapter notified right after.
			holder.bind(items.get(position));
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	private final class TrackHolder extends RecyclerView.ViewHolder {
		private final TextView title;
		private final TextView description;
		private final TextView status;
		private final Button cacheAction;
		private final Button info;

		TrackHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.track_title);
			description = (TextView) view.findViewById(R.id.track_description);
			status = (TextView) view.findViewById(R.id.track_status);
			cacheAction = (Button) view.findViewById(R.id.track_cache_action);
			info = (Button) view.findViewById(R.id.track_info);
		}

		/**
		 * Holders are reused across items, so every listener is set again on each bind.
		 */
		void bind(final AudioItem item) {
			title.setText(item.title);
			description.setText(item.description);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playTrack(item);
				}
			});
			info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTrackInfo(item);
				}
			});
			// Without a service the row shows READY, which falls to the not-cached branch.
			CacheItem.Status itemStatus = cacheService != null ? cacheService.getItem(item.url).status
				: CacheItem.Status.READY;
			// Disabled until connected, so the handlers below, which call cacheService directly,
			// cannot run before then.
			cacheAction.setEnabled(cacheService != null);
			// Queued or downloading takes precedence over cached, and the button offers cancel.
			if (itemStatus == CacheItem.Status.QUEUED || itemStatus == CacheItem.Status.DOWNLOADING) {
				status.setText(R.string.status_downloading);
				cacheAction.setText(R.string.cancel);
				cacheAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cacheService.cancelDownload(item.url);
					}
				});
			} else if (hasCachedFile(item)) {
				// Reached only when the flag is set and the file exists; the button then offers
				// delete.
				status.setText(R.string.status_cached);
				cacheAction.setText(R.string.delete);
				cacheAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cacheService.deleteFile(item.url);
					}
				});
			} else {
				// Covers an item with no entry, any other status, and a set flag whose file is
				// gone.
				status.setText(R.string.status_not_cached);
				cacheAction.setText(R.string.download);
				cacheAction.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						downloadTrack(item);
					}
				});
			}
		}
	}
}
