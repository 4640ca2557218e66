/*
 * Receives track info and fills the activity's track fields from the item and, when present, the
 * TrackInfo. It then closes dialog 3 and shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833572_e19f2e8a37$17 implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        activity.trackTitle = item.title;
        // Title and location always come from the item; only artist, album and year depend on
        // trackinfo, and they are left blank when it is null.
        if (trackinfo != null)
        {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackYear = trackinfo.year;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackComment = "";
        activity.trackLocation = item.location;
        // Fields are filled before updateTrackInfo reads them, and showTrackInfo is set before
        // prepareTrackInfoDialog runs.
        AudioplayerActivity.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600833572_e19f2e8a37$17(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        activity = audioplayer;
        item = audioitem;
    }
}
