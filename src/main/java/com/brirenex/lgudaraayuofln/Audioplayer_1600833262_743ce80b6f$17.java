/*
 * Track info callback that closes dialog 3, fills the activity's track fields from the item and
 * the received info, then shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833262_743ce80b6f$17
    implements TrackInfoCallback
{

    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600833262_743ce80b6f$17(AudioplayerActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        activity.trackTitle = item.title;
        // A null info leaves artist, album and genre empty rather than null; the comment is
        // cleared in both cases.
        if(trackinfo != null)
        {
            activity.trackArtist = trackinfo.artist;
            activity.trackAlbum = trackinfo.album;
            activity.trackGenre = trackinfo.genre;
        } else
        {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackGenre = "";
        }
        activity.trackComment = "";
        activity.trackUrl = item.url;
        AudioplayerActivity.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        // Runs after the fields are filled and updateTrackInfo has run.
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }
}
