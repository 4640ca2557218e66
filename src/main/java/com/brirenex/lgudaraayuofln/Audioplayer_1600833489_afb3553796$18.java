package com.brirenex.lgudaraayuofln;

/**
 * Fallback used when the source info cannot be retrieved. It shows only the item's own title and
 * URL.
 */
final class Audioplayer_1600833489_afb3553796$18 implements Runnable {
    final Audioplayer_1600833489_afb3553796 owner;
    final AudioItem item;
    
    Audioplayer_1600833489_afb3553796$18(Audioplayer_1600833489_afb3553796 owner, AudioItem item) {
    	super();
    	this.owner = owner;
    	this.item = item;
    }

    @Override
    public final void run() {
       	// Failed to retrieve the source information - display it along with any available local info
    	
       	this.owner.removeDialog(3);
       	
       	Audioplayer_1600833489_afb3553796.prepareTrackDisplay(this.owner);

       	// Unlike the success path, the UI is refreshed here before the fields below are assigned.
       	Audioplayer_1600833489_afb3553796.refreshTrackUi(this.owner);
    	
       	this.owner.itemTitle = this.item.title;
       	this.owner.trackArtist = "";
       	this.owner.trackAlbum = "";
       	this.owner.trackGenre = "";
       	this.owner.trackExtra = "";
		this.owner.itemUrl = this.item.url;
		
        Audioplayer_1600833489_afb3553796.notifyTrackChanged(this.owner);
         
        this.owner.infoReady = true;
        
		this.owner.showDialog(2);
    }
}
