/*
 * Callback that fills an AudioplayerActivity's track info fields from a TrackInfo for one item,
 * then shows the info dialog.
 */
package com.brirenex.lgudaraayuofln;

final class TrackInfoListener implements TrackInfoCallback {
	
	final AudioplayerActivity owner;
	
	final AudioItem item;
	
	TrackInfoListener(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Removes dialog 3 and fills every info field before showTrackInfo is set and dialog 2 is
		// shown.
		owner.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(owner);
		owner.trackTitle = item.title;
		// A null trackInfo blanks artist, album and year. Title and file name always come from the
		// item, and the comment is always blank.
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackYear = trackInfo.year;
		} else {
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		owner.trackComment = "";
		owner.trackFileName = item.fileName;
		AudioplayerActivity.updateTrackInfo(owner);
		owner.showTrackInfo = true;
		// Here the dialog is prepared after the fields are filled and updated, whereas
		// ResetTrackInfoTask prepares it before them.
		AudioplayerActivity.prepareTrackInfoDialog(owner);
		owner.showDialog(2);
	}
	
}
