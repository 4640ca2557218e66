package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600830601_a345ef431e$17 implements TrackInfoCallback {
	
	final Audioplayer_1600830601_a345ef431e this$0;
	final AudioItem audioItem;

	Audioplayer_1600830601_a345ef431e$17(
			final Audioplayer_1600830601_a345ef431e this$0,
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
		Audioplayer_1600830601_a345ef431e.access$5300(this$0);
		this$0.infoTitle = audioItem.title;
		// Null info blanks these fields, so values from an earlier track do not show.
		if (trackInfo != null) {
			this$0.infoArtist = trackInfo.artist;
			this$0.infoAlbum = trackInfo.album;
			this$0.infoGenre = trackInfo.genre;
		} else {
			this$0.infoArtist = "";
			this$0.infoAlbum = "";
			this$0.infoGenre = "";
		}
		// Comment is always cleared. Title and URL come from the item, not from trackInfo.
		this$0.infoComment = "";
		this$0.infoUrl = audioItem.url;
		Audioplayer_1600830601_a345ef431e.access$5100(this$0);
		this$0.showingTrackInfo = true;
		Audioplayer_1600830601_a345ef431e.access$5500(this$0);
		this$0.showDialog(2);
	}
}
