/*
 * Shows dialog 2 for one item without looked-up details: it removes dialog 3, takes title and
 * description from the item and blanks artist, album, year and comment.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833062_8da95b31e6$18
	implements Runnable
{
	final AudioplayerActivity activity;
	final AudioItem item;
	
	Audioplayer_1600833062_8da95b31e6$18(AudioplayerActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
        
		AudioplayerActivity.finishTrackInfoLoading(activity);

		// Here prepareTrackInfoDialog runs before the fields and showTrackInfo are set, unlike in the
		// track-info callback.
		AudioplayerActivity.prepareTrackInfoDialog(activity);
		
        // These are the same values the track-info callback sets when its TrackInfo is null.
        activity.trackTitle = item.title;
        activity.trackArtist = "";
    	activity.trackAlbum = "";
    	activity.trackYear = "";
    	activity.trackComment = "";
        activity.trackDescription = item.description;        
        
        AudioplayerActivity.updateTrackInfo(activity);
        
        activity.showTrackInfo = true;
        
        activity.showDialog(2);
	}
}
