/*
 * Shows the track-info dialog with only the audio item's title and description, leaving artist,
 * album, genre and comment blank.
 */
package com.brirenex.lgudaraayuofln;

final class PlayerPrepareRunnable implements Runnable {
	final AudioplayerActivity owner;
	final AudioItem item;

	PlayerPrepareRunnable(AudioplayerActivity player, AudioItem audioItem) {
		this.owner = player;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(owner);
		// Unlike PlayerLoadedCallback, this calls prepareTrackInfoDialog before the track fields
		// are set.
		AudioplayerActivity.prepareTrackInfoDialog(owner);
		owner.trackTitle = item.title;
		owner.trackArtist = "";
		owner.trackAlbum = "";
		owner.trackGenre = "";
		 owner.trackComment = "";
		 owner.trackDescription = item.description;
		 AudioplayerActivity.updateTrackInfo(owner);
		 owner.showTrackInfo = true;
		 owner.showDialog(2);
	}
}
