package com.brirenex.lgudaraayuofln;

/**
 * Same end state as $17 with no track info: only title and location come from the item, and the
 * other fields are blank. Controls are refreshed here before showTrackInfo is set.
 */
final class Audioplayer_1600833572_e19f2e8a37$18 implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackLocation = item.location;
        AudioplayerActivity.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }

    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600833572_e19f2e8a37$18(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        activity = audioplayer;
        item = audioitem;
    }
}
