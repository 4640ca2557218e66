package com.brirenex.lgudaraayuofln;

/**
 * Shows dialog 2 with only the item's title and location, leaving the other info fields empty.
 */
final class AudioplayerActivity$18 implements Runnable {

    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$18(
            AudioplayerActivity activity, AudioItem item) {
        super();
        outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.access$5300(outer);
        // Here access$5500 runs before the fields are filled. The track-info callback runs it
        // afterwards.
        AudioplayerActivity.access$5500(outer);
        outer.infoTitle = item.title;
        outer.infoArtist = "";
        outer.infoAlbum = "";
        outer.infoGenre = "";
        outer.infoComment = "";
        outer.infoLocation = item.location;
        AudioplayerActivity.access$5100(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }

}
