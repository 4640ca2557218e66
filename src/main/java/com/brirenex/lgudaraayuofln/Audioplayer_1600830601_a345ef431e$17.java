package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600830601_a345ef431e$17 implements TrackInfoCallback {
	
	final AudioplayerActivity this$0;
	final AudioItem audioItem;

	Audioplayer_1600830601_a345ef431e$17(
			final AudioplayerActivity this$0,
			final AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	/**
	 * Dialog 3 is removed before dialog 2 opens with the new details.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this$0.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this$0);
		this$0.trackTitle = audioItem.title;
		// Null info blanks these fields, so values from an earlier track do not show.
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackGenre = trackInfo.genre;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}
		// Comment is always cleared. Title and URL come from the item, not from trackInfo.
		this$0.trackComment = "";
		this$0.trackUrl = audioItem.url;
		AudioplayerActivity.updateTrackInfo(this$0);
		this$0.showTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(this$0);
		this$0.showDialog(2);
	}
}
