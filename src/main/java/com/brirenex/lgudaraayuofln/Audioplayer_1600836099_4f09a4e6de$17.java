package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836099_4f09a4e6de$17 implements MetadataCallback {

	final Audioplayer_1600836099_4f09a4e6de outer;
	final AudioItem item;

	Audioplayer_1600836099_4f09a4e6de$17(
			final Audioplayer_1600836099_4f09a4e6de outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	/**
	 * Every info field is overwritten. Fields that trackInfo lacks become empty strings, so no
	 * value from a previous track survives. Title and description always come from the item.
	 */
	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		Audioplayer_1600836099_4f09a4e6de.access$5300(
				this.outer);
		this.outer.infoTitle =
			this.item.title;
		if (trackInfo != null) {
			this.outer.infoArtist =
				trackInfo.artist;
			this.outer.infoAlbum =
				trackInfo.album;
			this.outer.infoGenre =
				trackInfo.genre;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}
		this.outer.infoComment = "";
		this.outer.infoDescription =
			this.item.description;
		Audioplayer_1600836099_4f09a4e6de.access$5100(
				this.outer);
		// showingTrackInfo is set before access$5500 and before showDialog(2). The sibling
		// runnable calls access$5500 earlier, before the fields are filled.
		this.outer.showingTrackInfo = true;
		Audioplayer_1600836099_4f09a4e6de.access$5500(
				this.outer);
		this.outer.showDialog(2);
	}
}
