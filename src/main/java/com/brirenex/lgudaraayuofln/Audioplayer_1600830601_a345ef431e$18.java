package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600830601_a345ef431e$18 implements Runnable {
	final AudioplayerActivity this$0;
	
	final AudioItem audioItem;

	Audioplayer_1600830601_a345ef431e$18(
			final AudioplayerActivity this$0,
			final AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	/**
	 * Opens the info dialog with only the item's title and URL. All other fields are blanked so
	 * earlier values do not show.
	 */
	@Override
	public final void run() {
		this$0.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this$0);
		AudioplayerActivity.prepareTrackInfoDialog(this$0);
		this$0.trackTitle = audioItem.title;
		this$0.trackArtist = "";
		this$0.trackAlbum = "";
		this$0.trackGenre = "";
		this$0.trackComment = "";
		this$0.trackUrl = audioItem.url;
		AudioplayerActivity.updateTrackInfo(this$0);
		this$0.showTrackInfo = true;
		this$0.showDialog(2);
	}
}
