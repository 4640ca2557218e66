/*
 * Receives track info for one item and shows it in dialog 2 after removing dialog 3. The title and
 * description come from the item. Artist, album and genre come from trackInfo, and fall back to
 * empty strings when trackInfo is null.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836099_4f09a4e6de$17 implements TrackInfoCallback {

	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1600836099_4f09a4e6de$17(
			final AudioplayerActivity outer,
			final AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(
				this.outer);
		this.outer.trackTitle =
			this.item.title;
		if (trackInfo != null) {
			this.outer.trackArtist =
				trackInfo.artist;
			this.outer.trackAlbum =
				trackInfo.album;
			this.outer.trackGenre =
				trackInfo.genre;
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackGenre = "";
		}
		// No source for a comment is available here, so it is always cleared.
		this.outer.trackComment = "";
		this.outer.trackDescription =
			this.item.description;
		AudioplayerActivity.updateTrackInfo(
				this.outer);
		// showTrackInfo is set before prepareTrackInfoDialog and before showDialog(2). The sibling
		// runnable calls prepareTrackInfoDialog earlier, before the fields are filled.
		this.outer.showTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(
				this.outer);
		this.outer.showDialog(2);
	}
}
