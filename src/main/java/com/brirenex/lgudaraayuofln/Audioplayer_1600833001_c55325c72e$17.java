/*
 * Fills the activity's track fields from a TrackInfo for one AudioItem and then shows dialog 2. A
 * null TrackInfo leaves artist, album and genre as empty strings.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833001_c55325c72e$17 implements TrackInfoCallback {

    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600833001_c55325c72e$17(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed and loading is finished first, whether or not trackinfo is null.
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        activity.trackTitle = item.title;
        if(trackinfo != null)
        {
        	activity.trackArtist = trackinfo.artist;
        	activity.trackAlbum = trackinfo.album;
        	activity.trackGenre = trackinfo.genre;
        } 
        else
        {
        	activity.trackArtist = "";
        	activity.trackAlbum = "";
        	activity.trackGenre = "";
        }
        // trackComment is always empty here, whatever trackinfo holds.
        activity.trackComment = "";
        activity.trackLocation = item.location;
        // updateTrackInfo runs only after every field is set, and prepareTrackInfoDialog after it,
        // so dialog 2 is built from the new values before it is shown.
        AudioplayerActivity.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
