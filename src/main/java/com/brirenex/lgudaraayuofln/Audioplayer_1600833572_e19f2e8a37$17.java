package com.brirenex.lgudaraayuofln;

/**
 * Fills the activity's info fields from the item and the looked-up track info, then swaps dialog 3
 * for dialog 2.
 */
final class Audioplayer_1600833572_e19f2e8a37$17 implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        Audioplayer_1600833572_e19f2e8a37.unregisterScrollListener(activity);
        activity.infoTitle = item.title;
        // Without track info, artist, album and year are reset to empty so values from an earlier
        // track are not shown.
        if (trackinfo != null)
        {
            activity.infoArtist = trackinfo.artist;
            activity.infoAlbum = trackinfo.album;
            activity.infoYear = trackinfo.year;
        } else
        {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoComment = "";
        activity.infoLocation = item.location;
        // Fields are filled before updateTrackInfo reads them, and showingTrackInfo is set before
        // refreshControls runs.
        Audioplayer_1600833572_e19f2e8a37.updateTrackInfo(activity);
        activity.showingTrackInfo = true;
        Audioplayer_1600833572_e19f2e8a37.refreshControls(activity);
        activity.showDialog(2);
    }

    final Audioplayer_1600833572_e19f2e8a37 activity;
    final AudioItem item;

    Audioplayer_1600833572_e19f2e8a37$17(Audioplayer_1600833572_e19f2e8a37 audioplayer, AudioItem audioitem)
    {
        activity = audioplayer;
        item = audioitem;
    }
}
