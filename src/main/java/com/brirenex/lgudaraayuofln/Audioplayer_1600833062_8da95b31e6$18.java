package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833062_8da95b31e6$18
	implements Runnable
{
	final Audioplayer_1600833062_8da95b31e6 this$0;
	final AudioItem val$item;
	
	Audioplayer_1600833062_8da95b31e6$18(Audioplayer_1600833062_8da95b31e6 plugin, AudioItem audioitem)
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
        
		Audioplayer_1600833062_8da95b31e6.access$5300(this$0);

		// Here access$5500 runs before the fields and infoDialogRequested are set, unlike in the
		// track-info callback.
		Audioplayer_1600833062_8da95b31e6.access$5500(this$0);
		
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
    	this$0.infoAlbum = "";
    	this$0.infoYear = "";
    	this$0.infoComment = "";
        this$0.infoDescription = val$item.description;        
        
        Audioplayer_1600833062_8da95b31e6.access$5100(this$0);
        
        this$0.infoDialogRequested = true;
        
        this$0.showDialog(2);
	}
}
