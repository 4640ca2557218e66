/*
 * Runnable that closes the track-info loading dialog, fills the owning activity's track fields
 * from an AudioItem and shows the track info dialog.
 */
package com.brirenex.lgudaraayuofln;

final class ShowTrackInfoRunnable implements Runnable {
	final AudioplayerActivity owner;
	final AudioItem item;

	ShowTrackInfoRunnable(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		// 3: track info loading dialog
		owner.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(owner);
		AudioplayerActivity.prepareTrackInfoDialog(owner);
		owner.trackTitle = item.title;
		// Only title and description come from the item; artist, album, year and comment are
		// cleared.
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackYear = "";
		owner.trackComment = "";
		owner.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(owner);
		owner.showTrackInfo = true;
		// 2: track info dialog
		owner.showDialog(2);
	}
}
