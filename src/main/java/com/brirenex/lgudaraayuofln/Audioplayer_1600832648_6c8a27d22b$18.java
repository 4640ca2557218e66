/*
 * Fallback that shows dialog 2 with only the item's title and file name, leaving the other track
 * fields blank.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600832648_6c8a27d22b$18 implements Runnable{
    final AudioItem item;
    final AudioplayerActivity outer;

    Audioplayer_1600832648_6c8a27d22b$18(AudioplayerActivity activity, AudioItem item) {
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(outer);
        // Here the dialog is prepared before the fields are assigned, whereas the info callback
        // prepares it after updating them.
        AudioplayerActivity.prepareTrackInfoDialog(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackYear = "";
        outer.trackComment = "";
        outer.trackFileName = item.fileName;
        AudioplayerActivity.updateTrackInfo(outer);
        outer.showTrackInfo = true;
        outer.showDialog(2);
    }
}
