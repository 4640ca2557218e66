/*
 * Shows dialog 2 for one AudioItem with only its title and location, and leaves artist, album,
 * genre and comment blank.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833001_c55325c72e$18 implements Runnable {

    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600833001_c55325c72e$18(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        activity = audioplayer;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        // Unlike the TrackInfoCallback path, this prepares the dialog before the fields are set
        // and updateTrackInfo runs.
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackGenre = "";
        activity.trackComment = "";
        activity.trackLocation = item.location;
        AudioplayerActivity.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }
}
