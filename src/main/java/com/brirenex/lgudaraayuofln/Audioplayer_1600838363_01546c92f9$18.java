package com.brirenex.lgudaraayuofln;

/**
 * The no-track-info path: artist, album, genre and comment are empty, and title and description
 * come from item. prepareTrackInfoDialog runs before the fields are filled here, but after them in $17.
 */
final class Audioplayer_1600838363_01546c92f9$18 implements Runnable {
    final AudioplayerActivity owner;    final AudioItem item;

    Audioplayer_1600838363_01546c92f9$18(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.owner);
        AudioplayerActivity.prepareTrackInfoDialog(this.owner);
        this.owner.trackTitle = this.item.title;
        this.owner.trackArtist = "";
        this.owner.trackAlbum = "";
        this.owner.trackGenre = "";
        this.owner.trackComment = "";
        this.owner.trackDescription = this.item.description;
        AudioplayerActivity.updateTrackInfo(this.owner);
        this.owner.showTrackInfo = true;
        this.owner.showDialog(2);
    }
}
