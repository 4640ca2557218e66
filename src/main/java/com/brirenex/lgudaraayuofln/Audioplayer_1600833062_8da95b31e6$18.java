package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833062_8da95b31e6$18
	implements Runnable
{
	final AudioplayerActivity this$0;
	final AudioItem val$item;
	
	Audioplayer_1600833062_8da95b31e6$18(AudioplayerActivity plugin, AudioItem audioitem)
	{
		this$0 = plugin;
		val$item = audioitem;
	}

	@Override
	public final void run()
	{
		// This fills the same fields as the track-info callback, but with no track info: only
		// title and description are set, the rest empty.
		this$0.removeDialog(3);
        
		AudioplayerActivity.finishTrackInfoLoading(this$0);

		// Here prepareTrackInfoDialog runs before the fields and infoDialogRequested are set, unlike in the
		// track-info callback.
		AudioplayerActivity.prepareTrackInfoDialog(this$0);
		
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
    	this$0.trackAlbum = "";
    	this$0.trackYear = "";
    	this$0.trackComment = "";
        this$0.trackDescription = val$item.description;        
        
        AudioplayerActivity.updateTrackInfo(this$0);
        
        this$0.showTrackInfo = true;
        
        this$0.showDialog(2);
	}
}
