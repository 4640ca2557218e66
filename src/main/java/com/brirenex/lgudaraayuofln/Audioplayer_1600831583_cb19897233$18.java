/*
 * Shows dialog 2 for the item with only its title and description, leaving artist, album, genre
 * and comment blank, after removing dialog 3 and finishing loading. Unlike the track-info
 * callback, it calls prepareTrackInfoDialog before the fields are set.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831583_cb19897233$18 implements Runnable {
	final AudioItem item;
	final AudioplayerActivity owner;

	Audioplayer_1600831583_cb19897233$18(AudioplayerActivity activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this.owner);
		AudioplayerActivity.prepareTrackInfoDialog(this.owner);
		this.owner.trackTitle = this.item.title;
		this.owner.trackArtist = "";
		this.owner.trackAlbum = "";
		this.owner.trackGenre = "";
		this.owner.trackComment = "";
		this.owner.trackDescription = this.item.description;
		AudioplayerActivity.updateTrackInfo(this.owner);
		this.owner.showTrackInfo = true;
		// showTrackInfo is set true even with no tag data, the same as in the callback path.
		this.owner.showDialog(2);
	}
}
