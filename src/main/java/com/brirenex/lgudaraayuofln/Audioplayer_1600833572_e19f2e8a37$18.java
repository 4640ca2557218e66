package com.brirenex.lgudaraayuofln;

/**
 * Same end state as $17 with no track info: only title and location come from the item, and the
 * other fields are blank. Controls are refreshed here before showingTrackInfo is set.
 */
final class Audioplayer_1600833572_e19f2e8a37$18 implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Audioplayer_1600833572_e19f2e8a37.unregisterScrollListener(activity);
        Audioplayer_1600833572_e19f2e8a37.refreshControls(activity);
        activity.infoTitle = item.title;
        activity.infoArtist = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoComment = "";
        activity.infoLocation = item.location;
        Audioplayer_1600833572_e19f2e8a37.updateTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    final Audioplayer_1600833572_e19f2e8a37 activity;
    final AudioItem item;

    Audioplayer_1600833572_e19f2e8a37$18(Audioplayer_1600833572_e19f2e8a37 audioplayer, AudioItem audioitem)
    {
        activity = audioplayer;
        item = audioitem;
    }
}
