package com.brirenex.lgudaraayuofln;

/**
 * Fills the info dialog with only the title and path, leaving every other field empty. Unlike the
 * track-info callback, access$5500 runs before the fields are set.
 */
final class Audioplayer_1600832531_6a9a53f9b2$18 implements Runnable {
    final Audioplayer_1600832531_6a9a53f9b2 outer;
    final AudioItem item;

    Audioplayer_1600832531_6a9a53f9b2$18(Audioplayer_1600832531_6a9a53f9b2 this$0, AudioItem audioItem) {
        this.outer = this$0;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Audioplayer_1600832531_6a9a53f9b2.access$5300(outer);
        Audioplayer_1600832531_6a9a53f9b2.access$5500(outer);
        outer.infoTitle = this.item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoPath = this.item.path;
        Audioplayer_1600832531_6a9a53f9b2.access$5100(outer);
        outer.infoDialogPending = true;
        outer.showDialog(2);
    }
}
