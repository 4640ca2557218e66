/*
 * Runnable that fills the activity's track info using only the AudioItem's title and description,
 * blanking the other fields, then swaps dialog 3 for dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class AudioplayerActivity$ShowTrackInfoRunnable
    implements Runnable
{

    final AudioplayerActivity activity;
    final AudioItem item;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.trackTitle = item.title;
        // Empty strings rather than null, so values left from an earlier track are overwritten.
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackDescription = item.description;
        AudioplayerActivity.updateTrackInfo(activity);
        // Set before showDialog(2), after every field is assigned.
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }

    AudioplayerActivity$ShowTrackInfoRunnable(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        activity = audioplayerActivity;
        item = audioitem;
    }
}
