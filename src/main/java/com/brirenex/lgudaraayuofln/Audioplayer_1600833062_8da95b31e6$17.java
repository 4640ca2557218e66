package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833062_8da95b31e6$17
	implements MetadataCallback
{
	final Audioplayer_1600833062_8da95b31e6 this$0;
	final AudioItem val$item;
	
	Audioplayer_1600833062_8da95b31e6$17(Audioplayer_1600833062_8da95b31e6 plugin, AudioItem audioitem)
	{
		this$0 = plugin;
		val$item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is closed before dialog 2 is shown with the new fields.
		this$0.removeDialog(3);
		
    	Audioplayer_1600833062_8da95b31e6.access$5300(this$0);
        
        this$0.infoTitle = val$item.title;

        // Missing track info gives empty strings rather than nulls, so artist, album and year are
        // never null after this.
        if(trackinfo != null)
        {
        	this$0.infoArtist = trackinfo.artist;
        	this$0.infoAlbum = trackinfo.album;
        	this$0.infoYear = trackinfo.year;
        }
        else
    	{
        	this$0.infoArtist = "";
        	this$0.infoAlbum = "";
        	this$0.infoYear = "";
    	}
    	
        // The comment is always cleared, and title and description come from the item, not the
        // track info.
        this$0.infoComment = "";
        this$0.infoDescription = val$item.description;
        
        Audioplayer_1600833062_8da95b31e6.access$5100(this$0);
        
        this$0.infoDialogRequested = true;
        
        Audioplayer_1600833062_8da95b31e6.access$5500(this$0);
        
        // The info fields and infoDialogRequested are all set before dialog 2 is requested.
        this$0.showDialog(2);
	}
}
