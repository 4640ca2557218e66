package com.brirenex.lgudaraayuofln;

/**
 * Closes dialog 3, fills the owner's info fields from item and trackInfo, sets trackInfoReady,
 * then shows dialog 2.
 */
final class Audioplayer_1600838363_01546c92f9$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1600838363_01546c92f9 owner;    final /* synthetic */ AudioItem item;

    Audioplayer_1600838363_01546c92f9$17(final Audioplayer_1600838363_01546c92f9 this$0, final AudioItem audioItem) {
        this.owner = this$0;
        this.item = audioItem;
    }    @Override

    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1600838363_01546c92f9.access$5300(this.owner);
        this.owner.infoTitle = this.item.title;
        // A null trackInfo leaves artist, album and genre empty instead of null.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoGenre = trackInfo.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer_1600838363_01546c92f9.access$5100(this.owner);
        // Set before showDialog(2).
        this.owner.trackInfoReady = true;
        Audioplayer_1600838363_01546c92f9.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
