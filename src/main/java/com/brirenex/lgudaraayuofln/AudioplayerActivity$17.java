/*
 * Fills the activity's track fields for one item when its info arrives, then shows dialog 2. The
 * loading dialog 3 is removed first. Title, path and location always come from the item, the other
 * fields come from the info, and the comment is always cleared.
 */
package com.brirenex.lgudaraayuofln;

final class AudioplayerActivity$17 implements TrackInfoCallback {
	final AudioplayerActivity outer;
	final AudioItem item;
	
	AudioplayerActivity$17(AudioplayerActivity outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.outer.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this.outer);
		this.outer.trackTitle = this.item.title;
		// Null info sets artist, album, description and genre to empty strings, so values from a previous
		// track are not shown.
		if (trackInfo != null) {
			this.outer.trackArtist = trackInfo.artist;
			this.outer.trackAlbum = trackInfo.album;
			this.outer.trackDescription = trackInfo.description;
			this.outer.trackGenre = trackInfo.genre;
		} else {
			this.outer.trackArtist = "";
			this.outer.trackAlbum = "";
			this.outer.trackDescription = "";
			this.outer.trackGenre = "";
		}
		
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.path;
		this.outer.trackLocation = this.item.location;
		// Every track field is assigned before updateTrackInfo runs. showTrackInfo is set before
		// the dialog is prepared and shown.
		AudioplayerActivity.updateTrackInfo(this.outer);
		this.outer.showTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(this.outer);
		this.outer.showDialog(2);
	}
}
