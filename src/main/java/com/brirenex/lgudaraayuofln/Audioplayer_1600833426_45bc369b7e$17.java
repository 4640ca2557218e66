package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833426_45bc369b7e$17	implements TrackInfoCallback {
	final AudioplayerActivity this$0;
	final AudioItem item;


	Audioplayer_1600833426_45bc369b7e$17(
			final AudioplayerActivity audioplayer_1600833426_45bc369b7e,
			final AudioItem audioItem) {
		this.this$0 = audioplayer_1600833426_45bc369b7e;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before dialog 2 is shown.
		this$0.removeDialog(3);

		AudioplayerActivity.finishTrackInfoLoading(this$0);

		this$0.trackTitle = item.title;
		// A null result clears artist, album and genre, so values from an earlier track are never
		// shown.
		if (trackInfo != null) {
			this$0.trackArtist = trackInfo.artist;
			this$0.trackAlbum = trackInfo.album;
			this$0.trackGenre = trackInfo.genre;
		} else {
			this$0.trackArtist = "";
			this$0.trackAlbum = "";
			this$0.trackGenre = "";
		}
		this$0.trackComment = "";
		this$0.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(this$0);
		// Set before prepareTrackInfoDialog and showDialog(2) run.
		this$0.showTrackInfo = true;

		AudioplayerActivity.prepareTrackInfoDialog(this$0);
		this$0.showDialog(2);
	}
}
