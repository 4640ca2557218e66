package com.brirenex.lgudaraayuofln;

/**
 * The no-track-info path: artist, album, genre and comment are empty, and title and description
 * come from item. access$5500 runs before the fields are filled here, but after them in $17.
 */
final class Audioplayer_1600838363_01546c92f9$18 implements Runnable {
    final /* synthetic */ Audioplayer_1600838363_01546c92f9 owner;    final /* synthetic */ AudioItem item;

    Audioplayer_1600838363_01546c92f9$18(final Audioplayer_1600838363_01546c92f9 this$0, final AudioItem audioItem) {
        this.owner = this$0;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1600838363_01546c92f9.access$5300(this.owner);
        Audioplayer_1600838363_01546c92f9.access$5500(this.owner);
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer_1600838363_01546c92f9.access$5100(this.owner);
        this.owner.trackInfoReady = true;
        this.owner.showDialog(2);
    }
}
