/*
 * Runnable holding an activity and an audio item; it closes dialog 3 and opens dialog 2 with the
 * item's title and path and empty artist, album, comment and details.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831507_3e31c096fc$18 implements Runnable {
	final AudioplayerActivity activity;
	final AudioItem item;

	Audioplayer_1600831507_3e31c096fc$18(AudioplayerActivity outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Same result as a null track info, except that prepareTrackInfoDialog runs here before the fields
		// are filled.
		this.activity.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this.activity);
		AudioplayerActivity.prepareTrackInfoDialog(this.activity);
		this.activity.trackTitle = this.item.title;
		this.activity.trackArtist = "";
		this.activity.trackAlbum = "";
		this.activity.trackComment = "";
		this.activity.trackDetails = "";
		this.activity.trackPath = this.item.path;
		// updateTrackInfo runs only after every track field is assigned, so it sees the item's
		// title and path and the empty strings.
		AudioplayerActivity.updateTrackInfo(this.activity);
		this.activity.showTrackInfo = true;
		this.activity.showDialog(2);
	}
}
