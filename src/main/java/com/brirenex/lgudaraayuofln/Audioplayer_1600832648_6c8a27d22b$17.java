/*
 * Track-info callback that dismisses dialog 3 and ends the activity's loading state. It then fills
 * the track fields from the item and the info, refreshes them, prepares the dialog and shows
 * dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600832648_6c8a27d22b$17 implements TrackInfoCallback {
    final AudioItem item;
    final AudioplayerActivity outer;

    Audioplayer_1600832648_6c8a27d22b$17(AudioplayerActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        outer.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(outer);
        outer.trackTitle = item.title;
        // Null info gives empty artist, album and year rather than nulls, the same as the fallback
        // Runnable.
        if (info != null) {
            outer.trackArtist = info.artist;
            outer.trackAlbum = info.album;
            outer.trackYear = info.year;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackYear = "";
        }
        outer.trackComment = "";
        outer.trackFileName = item.fileName;
        AudioplayerActivity.updateTrackInfo(outer);
        outer.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}
