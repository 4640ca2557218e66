package com.brirenex.lgudaraayuofln;

/**
 * Fills the info dialog with only the title and path, leaving every other field empty. Unlike the
 * track-info callback, prepareTrackInfoDialog runs before the fields are set.
 */
final class Audioplayer_1600832531_6a9a53f9b2$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1600832531_6a9a53f9b2$18(AudioplayerActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(outer);
        AudioplayerActivity.prepareTrackInfoDialog(outer);
        outer.trackTitle = this.item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
