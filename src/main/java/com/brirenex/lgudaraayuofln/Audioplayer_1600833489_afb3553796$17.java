/*
 * Fills AudioplayerActivity's track fields once track info arrives for one AudioItem, then
 * replaces dialog 3 with dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833489_afb3553796$17 implements TrackInfoCallback {
    final AudioplayerActivity owner;
    final AudioItem item;
    
    Audioplayer_1600833489_afb3553796$17(AudioplayerActivity owner, AudioItem item) {
    	super();
    	this.owner = owner;
    	this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
       	this.owner.removeDialog(3);
       	
       	AudioplayerActivity.finishTrackInfoLoading(this.owner);
       	
       	this.owner.trackTitle = this.item.title;
       	
		// A null trackInfo blanks artist, album and genre, so no values from a previously shown
		// track remain; title and URL always come from the item.
		if (trackInfo != null) {
			this.owner.trackArtist = trackInfo.artist;
			this.owner.trackAlbum = trackInfo.album;
			this.owner.trackGenre = trackInfo.genre;
		} else {
			this.owner.trackArtist = "";
			this.owner.trackAlbum = "";
			this.owner.trackGenre = "";
		}
		this.owner.trackComment = "";
		
		this.owner.trackUrl = this.item.url;
		
	   	AudioplayerActivity.updateTrackInfo(this.owner);

	   	// showTrackInfo is set after updateTrackInfo and before the UI refresh.
	   	this.owner.showTrackInfo = true;

		// prepareTrackInfoDialog runs after all fields are set, just before the dialog is shown.
		AudioplayerActivity.prepareTrackInfoDialog(this.owner);
		this.owner.showDialog(2);
    }
}
