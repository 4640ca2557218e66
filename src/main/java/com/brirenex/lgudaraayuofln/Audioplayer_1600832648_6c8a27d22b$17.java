package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600832648_6c8a27d22b$17 implements TrackInfoCallback {
    final AudioItem item;
    final Audioplayer_1600832648_6c8a27d22b outer;

    Audioplayer_1600832648_6c8a27d22b$17(Audioplayer_1600832648_6c8a27d22b activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        Audioplayer_1600832648_6c8a27d22b.access$5300(outer);
        outer.infoTitle = item.title;
        // A null info blanks artist, album and year so values from the previous track do not show.
        if (info != null) {
            outer.infoArtist = info.artist;
            outer.infoAlbum = info.album;
            outer.infoYear = info.year;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoYear = "";
        }
        outer.infoComment = "";
        outer.infoFileName = item.fileName;
        Audioplayer_1600832648_6c8a27d22b.access$5100(outer);
        // Set before showDialog(2), which comes last.
        outer.infoReady = true;
        Audioplayer_1600832648_6c8a27d22b.access$5500(outer);
        outer.showDialog(2);
    }
}
