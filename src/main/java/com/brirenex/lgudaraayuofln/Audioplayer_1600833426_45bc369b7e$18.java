package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833426_45bc369b7e$18 implements Runnable {
	final AudioplayerActivity this$0;
	final AudioItem item;


	Audioplayer_1600833426_45bc369b7e$18(
			final AudioplayerActivity audioplayer_1600833426_45bc369b7e,
			final AudioItem audioItem) {

		this.this$0 = audioplayer_1600833426_45bc369b7e;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		// This is the path without track info: only the item's title and description are kept.
		// Unlike the TrackInfoCallback path, prepareTrackInfoDialog runs before the fields are filled.
		this$0.removeDialog(3);

		AudioplayerActivity.finishTrackInfoLoading(this$0);

		AudioplayerActivity.prepareTrackInfoDialog(this$0);

		this$0.trackTitle = item.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackComment = "";
		this$0.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(this$0);
		this$0.showTrackInfo = true;
		this$0.showDialog(2);		}
}
