/*
 * Fills the activity's track-info fields from a loaded TrackInfo for one audio item, then swaps
 * loading dialog 3 for info dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600830601_a345ef431e$17 implements TrackInfoCallback {
	
	final AudioplayerActivity activity;
	final AudioItem audioItem;

	Audioplayer_1600830601_a345ef431e$17(
			final AudioplayerActivity activity,
			final AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		activity.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(activity);
		activity.trackTitle = audioItem.title;
		// A null result still opens the dialog, with artist, album and genre set to empty strings
		// so values from an earlier track are not shown.
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackGenre = trackInfo.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		activity.trackComment = "";
		activity.trackUrl = audioItem.url;
		AudioplayerActivity.updateTrackInfo(activity);
		activity.showTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
