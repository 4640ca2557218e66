package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836099_4f09a4e6de$18 implements Runnable {
	final Audioplayer_1600836099_4f09a4e6de outer;
	final AudioItem item;

	Audioplayer_1600836099_4f09a4e6de$18(
			final Audioplayer_1600836099_4f09a4e6de outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Audioplayer_1600836099_4f09a4e6de.access$5300(
				this.outer);
		Audioplayer_1600836099_4f09a4e6de.access$5500(
				this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoDescription =
			this.item.description;
		Audioplayer_1600836099_4f09a4e6de.access$5100(
				this.outer);
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(2);
	}
}
