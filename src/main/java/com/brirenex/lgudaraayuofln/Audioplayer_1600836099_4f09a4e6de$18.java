/*
 * Fallback that shows dialog 2 with only the item's title and description after removing dialog 3.
 * Artist, album, genre and comment are cleared. The dialog is prepared before these fields are
 * filled.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836099_4f09a4e6de$18 implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1600836099_4f09a4e6de$18(
			final AudioplayerActivity outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(
				this.outer);
		AudioplayerActivity.prepareTrackInfoDialog(
				this.outer);
		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackGenre = "";
		this.outer.trackComment = "";
		this.outer.trackDescription =
			this.item.description;
		AudioplayerActivity.updateTrackInfo(
				this.outer);
		this.outer.showTrackInfo = true;
		this.outer.showDialog(2);
	}
}
