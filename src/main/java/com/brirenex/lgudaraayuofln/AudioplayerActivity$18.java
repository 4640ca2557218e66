package com.brirenex.lgudaraayuofln;

/**
 * Shows the track-info dialog with only the item's title, path and location; every other track field is
 * emptied. Unlike the info callback, prepareTrackInfoDialog runs before the fields are set.
 */
final class AudioplayerActivity$18 implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;
	
	AudioplayerActivity$18(AudioplayerActivity outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this.outer);
		AudioplayerActivity.prepareTrackInfoDialog(this.outer);

		this.outer.trackTitle = this.item.title;
		this.outer.trackArtist = "";
		this.outer.trackAlbum = "";
		this.outer.trackDescription = "";
		this.outer.trackGenre = "";
		this.outer.trackComment = "";
		this.outer.trackPath = this.item.path;
		this.outer.trackLocation = this.item.location;
		AudioplayerActivity.updateTrackInfo(this.outer);
		this.outer.showTrackInfo = true;
		
		this.outer.showDialog(2);
	}
}
