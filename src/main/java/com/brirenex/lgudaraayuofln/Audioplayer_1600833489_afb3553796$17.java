package com.brirenex.lgudaraayuofln;

/**
 * Called when track info arrives. It swaps dialog 3 for dialog 2 and fills the owner's track
 * fields.
 */
final class Audioplayer_1600833489_afb3553796$17 implements TrackInfoCallback {
    final Audioplayer_1600833489_afb3553796 owner;
    final AudioItem item;
    
    Audioplayer_1600833489_afb3553796$17(Audioplayer_1600833489_afb3553796 owner, AudioItem item) {
    	super();
    	this.owner = owner;
    	this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
       	this.owner.removeDialog(3);
       	
       	Audioplayer_1600833489_afb3553796.prepareTrackDisplay(this.owner);
       	
       	this.owner.itemTitle = this.item.title;
       	
		// A null trackInfo clears the fields, so values from the previous track are not shown.
		if (trackInfo != null) {
			this.owner.trackArtist = trackInfo.artist;
			this.owner.trackAlbum = trackInfo.album;
			this.owner.trackGenre = trackInfo.genre;
		} else {
			this.owner.trackArtist = "";
			this.owner.trackAlbum = "";
			this.owner.trackGenre = "";
		}
		this.owner.trackExtra = "";
		
		this.owner.itemUrl = this.item.url;
		
	   	Audioplayer_1600833489_afb3553796.notifyTrackChanged(this.owner);

	   	// infoReady is set after notifyTrackChanged and before the UI refresh.
	   	this.owner.infoReady = true;

		Audioplayer_1600833489_afb3553796.refreshTrackUi(this.owner);
		this.owner.showDialog(2);
    }
}
