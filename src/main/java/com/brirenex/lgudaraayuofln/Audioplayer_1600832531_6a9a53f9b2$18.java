package com.brirenex.lgudaraayuofln;

/**
 * Fills the info dialog with only the title and path, leaving every other field empty. Unlike the
 * track-info callback, access$5500 runs before the fields are set.
 */
final class Audioplayer_1600832531_6a9a53f9b2$18 implements Runnable {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1600832531_6a9a53f9b2$18(AudioplayerActivity this$0, AudioItem audioItem) {
        this.outer = this$0;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.access$5300(outer);
        AudioplayerActivity.access$5500(outer);
        outer.trackTitle = this.item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackPath = this.item.path;
        AudioplayerActivity.access$5100(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
