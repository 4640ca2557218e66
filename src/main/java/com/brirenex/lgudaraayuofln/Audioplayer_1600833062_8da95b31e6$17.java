/*
 * Fills the activity's track-info fields for one item and shows dialog 2. Title and description
 * always come from the item; artist, album and year come from the TrackInfo, or are blank when it
 * is null, and the comment is always blank.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833062_8da95b31e6$17
	implements TrackInfoCallback
{
	final AudioplayerActivity activity;
	final AudioItem item;
	
	Audioplayer_1600833062_8da95b31e6$17(AudioplayerActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		// Dialog 3 is removed before the fields change and dialog 2 is shown.
		activity.removeDialog(3);
		
    	AudioplayerActivity.finishTrackInfoLoading(activity);
        
        activity.trackTitle = item.title;

        if(trackinfo != null)
        {
        	activity.trackArtist = trackinfo.artist;
        	activity.trackAlbum = trackinfo.album;
        	activity.trackYear = trackinfo.year;
        }
        else
    	{
        	activity.trackArtist = "";
        	activity.trackAlbum = "";
        	activity.trackYear = "";
    	}
    	
        activity.trackComment = "";
        activity.trackDescription = item.description;
        
        // Runs after every field is assigned, so it works on the new values.
        AudioplayerActivity.updateTrackInfo(activity);
        
        activity.showTrackInfo = true;
        
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        
        // The info fields and showTrackInfo are all set before dialog 2 is requested.
        activity.showDialog(2);
	}
}
