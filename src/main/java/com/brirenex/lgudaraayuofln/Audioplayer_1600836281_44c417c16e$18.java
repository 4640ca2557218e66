/*
 * Runnable that shows the track info dialog for one item using only the item's title and
 * description. All other info fields are left empty.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836281_44c417c16e$18 implements Runnable {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600836281_44c417c16e$18(final AudioplayerActivity activity, final com.brirenex.lgudaraayuofln.AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.activity);
        // Here the dialog is prepared before the fields below are assigned, which is the reverse
        // of the order used in the track info callback.
        AudioplayerActivity.prepareTrackInfoDialog(this.activity);
        this.activity.trackTitle = this.item.title;
        // The info title, artist, album and comment are set to empty strings so that no values
        // from a previously shown track remain.
        this.activity.trackInfoTitle = "";
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        AudioplayerActivity.updateTrackInfo(this.activity);
        this.activity.showTrackInfo = true;
        this.activity.showDialog(2);
    }
}
