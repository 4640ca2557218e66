package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600832648_6c8a27d22b$18 implements Runnable{
    final AudioItem item;
    final Audioplayer_1600832648_6c8a27d22b outer;

    Audioplayer_1600832648_6c8a27d22b$18(Audioplayer_1600832648_6c8a27d22b activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Fallback with no track info: dialog 3 is closed and dialog 2 is shown with only title
        // and file name.
        outer.removeDialog(3);
        Audioplayer_1600832648_6c8a27d22b.access$5300(outer);
        Audioplayer_1600832648_6c8a27d22b.access$5500(outer);
        outer.infoTitle = item.title;
        // Blanked so a previous track's details do not carry over.
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoYear = "";
        outer.infoComment = "";
        outer.infoFileName = item.fileName;
        Audioplayer_1600832648_6c8a27d22b.access$5100(outer);
        outer.infoReady = true;
        outer.showDialog(2);
    }
}
