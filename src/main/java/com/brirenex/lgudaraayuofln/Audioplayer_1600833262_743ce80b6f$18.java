package com.brirenex.lgudaraayuofln;

/**
 * Fills the track fields from the item alone, with artist, album, genre and comment empty, then
 * shows dialog 2. Here prepareTrackInfoDialog runs before the fields are filled.
 */
final class Audioplayer_1600833262_743ce80b6f$18
    implements Runnable
{

    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600833262_743ce80b6f$18(AudioplayerActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackUrl = item.url;
        AudioplayerActivity.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }
}
