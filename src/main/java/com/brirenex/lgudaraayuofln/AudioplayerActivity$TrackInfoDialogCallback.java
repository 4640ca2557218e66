/*
 * Turns a TrackInfo lookup for one AudioItem into the activity's track info dialog. Title and
 * description come from the item; artist, album and genre come from the looked-up info.
 */
package com.brirenex.lgudaraayuofln;

final class AudioplayerActivity$TrackInfoDialogCallback
    implements TrackInfoCallback
{

    final AudioplayerActivity activity;
    final AudioItem item;

    /**
     * Closes dialog 3, fills the info fields, then shows dialog 2. showTrackInfo is set before
     * showDialog so the dialog finds the data complete.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        activity.trackTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre left empty instead of
        // aborting.
        if (trackinfo != null)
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
        // TrackInfo supplies no comment, so it is cleared on both branches.
        activity.trackComment = "";
        activity.trackDescription = item.description;
        AudioplayerActivity.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }

    AudioplayerActivity$TrackInfoDialogCallback(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        activity = audioplayerActivity;
        item = audioitem;
    }
}
