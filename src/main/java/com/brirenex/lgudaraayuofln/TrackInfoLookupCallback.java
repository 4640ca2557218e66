/*
 * Takes a track info lookup result for one item and fills the activity's track fields from it. It
 * removes dialog 3, then shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class TrackInfoLookupCallback implements TrackInfoCallback {
    private final AudioplayerActivity activity;
    private final AudioItem item;


    TrackInfoLookupCallback(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(activity);
        activity.trackTitle = item.title;
        // A null info still leads to dialog 2, with artist, album and year blank. The comment is
        // blank either way, and the path always comes from the item.
        if (info != null) {
            activity.trackArtist = info.artist;
            activity.trackAlbum = info.album;
            activity.trackYear = info.year;
        } else {
            activity.trackArtist = "";
            activity.trackAlbum = "";
            activity.trackYear = "";
        }
        activity.trackComment = "";
        activity.trackPath = item.path;
        AudioplayerActivity.updateTrackInfo(activity);
        activity.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(activity);
        activity.showDialog(2);
    }

}
