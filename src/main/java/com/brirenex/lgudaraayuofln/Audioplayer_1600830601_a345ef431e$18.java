package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600830601_a345ef431e$18 implements Runnable {
	final Audioplayer_1600830601_a345ef431e this$0;
	
	final AudioItem audioItem;

	Audioplayer_1600830601_a345ef431e$18(
			final Audioplayer_1600830601_a345ef431e this$0,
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
		Audioplayer_1600830601_a345ef431e.access$5300(this$0);
		Audioplayer_1600830601_a345ef431e.access$5500(this$0);
		this$0.infoTitle = audioItem.title;
		this$0.infoArtist = "";
		this$0.infoAlbum = "";
		this$0.infoGenre = "";
		this$0.infoComment = "";
		this$0.infoUrl = audioItem.url;
		Audioplayer_1600830601_a345ef431e.access$5100(this$0);
		this$0.showingTrackInfo = true;
		this$0.showDialog(2);
	}
}
