/*
 * Fills the owner activity's track fields once track info arrives: it closes dialog 3, copies
 * artist, album and genre from the result, takes title and description from the audio item, and
 * shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class PlayerLoadedCallback implements TrackInfoCallback {
	final AudioplayerActivity owner;
	final AudioItem item;

	PlayerLoadedCallback(AudioplayerActivity player, AudioItem audioItem) {
		this.owner = player;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		owner.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(owner);
		owner.trackTitle = item.title;

		// A null result still shows the dialog, with artist, album and genre blank.
		if (trackInfo != null) {
    		owner.trackArtist = trackInfo.artist;
    		owner.trackAlbum = trackInfo.album;
    		owner.trackGenre = trackInfo.genre;
		}
		else {
		    owner.trackArtist = "";
		    owner.trackAlbum = "";
		    owner.trackGenre = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;

		// Called only after every track field has been set.
		AudioplayerActivity.updateTrackInfo(owner);
		owner.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(owner);
		owner.showDialog(2);
	}
}
