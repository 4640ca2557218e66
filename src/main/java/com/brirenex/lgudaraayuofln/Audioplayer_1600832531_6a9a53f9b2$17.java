package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600832531_6a9a53f9b2$17 implements TrackInfoCallback {
    final Audioplayer_1600832531_6a9a53f9b2 outer;
    final AudioItem item;

    Audioplayer_1600832531_6a9a53f9b2$17(Audioplayer_1600832531_6a9a53f9b2 this$0, AudioItem audioItem) {
        this.outer = this$0;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed first, and dialog 2 is shown only after every info field is set.
        outer.removeDialog(3);
        Audioplayer_1600832531_6a9a53f9b2.access$5300(outer);
        outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            outer.infoArtist = trackInfo.artist;
            outer.infoAlbum = trackInfo.album;
            outer.infoGenre = trackInfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment is always cleared, even when track info is present.
        outer.infoComment = "";
        outer.infoPath = this.item.path;
        Audioplayer_1600832531_6a9a53f9b2.access$5100(outer);
        outer.infoDialogPending = true;
        Audioplayer_1600832531_6a9a53f9b2.access$5500(outer);
        outer.showDialog(2);
    }
}
