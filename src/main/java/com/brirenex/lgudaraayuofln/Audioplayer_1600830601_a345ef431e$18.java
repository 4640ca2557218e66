/*
 * Opens the info dialog for one audio item using only its title and URL, after closing loading
 * dialog 3.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600830601_a345ef431e$18 implements Runnable {
	final AudioplayerActivity activity;
	
	final AudioItem audioItem;

	Audioplayer_1600830601_a345ef431e$18(
			final AudioplayerActivity activity,
			final AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(activity);
		AudioplayerActivity.prepareTrackInfoDialog(activity);
		activity.trackTitle = audioItem.title;
		// No track details are available on this path, so artist, album, genre and comment are
		// always cleared to empty strings.
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackUrl = audioItem.url;
		AudioplayerActivity.updateTrackInfo(activity);
		activity.showTrackInfo = true;
		activity.showDialog(2);
	}
}
