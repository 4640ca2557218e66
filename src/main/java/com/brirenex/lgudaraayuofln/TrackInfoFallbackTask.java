/*
 * Runnable that shows the track-info dialog using only what the AudioItem holds: the title and
 * path, with artist, album, year and comment set to empty strings.
 */
package com.brirenex.lgudaraayuofln;

final class TrackInfoFallbackTask implements Runnable {
    private final AudioplayerActivity activity;
    private final AudioItem item;


    TrackInfoFallbackTask(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.trackTitle = item.title;
        activity.trackArtist = "";
        activity.trackAlbum = "";
        activity.trackYear = "";
        activity.trackComment = "";
        activity.trackPath = item.path;
        // The fields are assigned before this call, so updateTrackInfo sees the new values.
        AudioplayerActivity.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        activity.showDialog(2);
    }
}
