package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833062_8da95b31e6$17
	implements TrackInfoCallback
{
	final AudioplayerActivity this$0;
	final AudioItem val$item;
	
	Audioplayer_1600833062_8da95b31e6$17(AudioplayerActivity plugin, AudioItem audioitem)
	{
		this$0 = plugin;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is closed before dialog 2 is shown with the new fields.
		this$0.removeDialog(3);
		
    	AudioplayerActivity.finishTrackInfoLoading(this$0);
        
        this$0.trackTitle = val$item.title;

        // Missing track info gives empty strings rather than nulls, so artist, album and year are
        // never null after this.
        if(trackinfo != null)
        {
        	this$0.trackArtist = trackinfo.artist;
        	this$0.trackAlbum = trackinfo.album;
        	this$0.trackYear = trackinfo.year;
        }
        else
    	{
        	this$0.trackArtist = "";
        	this$0.trackAlbum = "";
        	this$0.trackYear = "";
    	}
    	
        // The comment is always cleared, and title and description come from the item, not the
        // track info.
        this$0.trackComment = "";
        this$0.trackDescription = val$item.description;
        
        AudioplayerActivity.updateTrackInfo(this$0);
        
        this$0.showTrackInfo = true;
        
        AudioplayerActivity.prepareTrackInfoDialog(this$0);
        
        // The info fields and infoDialogRequested are all set before dialog 2 is requested.
        this$0.showDialog(2);
	}
}
