/*
 * Fallback used when source info cannot be fetched: it shows dialog 2 with only the item's title
 * and URL, leaving the other fields blank.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833489_afb3553796$18 implements Runnable {
    final AudioplayerActivity owner;
    final AudioItem item;
    
    Audioplayer_1600833489_afb3553796$18(AudioplayerActivity owner, AudioItem item) {
    	super();
    	this.owner = owner;
    	this.item = item;
    }

    @Override
    public final void run() {
       	// Failed to retrieve the source information - display it along with any available local info
    	
       	this.owner.removeDialog(3);
       	
       	AudioplayerActivity.finishTrackInfoLoading(this.owner);

       	// Unlike the success callback, prepareTrackInfoDialog runs here before the fields are
       	// filled, and updateTrackInfo runs after them.
       	AudioplayerActivity.prepareTrackInfoDialog(this.owner);
    	
       	this.owner.trackTitle = this.item.title;
       	this.owner.trackArtist = "";
       	this.owner.trackAlbum = "";
       	this.owner.trackGenre = "";
       	this.owner.trackComment = "";
		this.owner.trackUrl = this.item.url;
		
        AudioplayerActivity.updateTrackInfo(this.owner);
         
        this.owner.showTrackInfo = true;
        
		this.owner.showDialog(2);
    }
}
