/*
 * Receives track info for one item and fills the activity's track fields from it. It then marks
 * track info as shown and opens dialog 2. Dialog 3 is removed and loading is finished first.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836281_44c417c16e$17 implements TrackInfoCallback {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600836281_44c417c16e$17(final AudioplayerActivity activity, final com.brirenex.lgudaraayuofln.AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.activity.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.activity);
        this.activity.trackTitle = this.item.title;
        // A null trackInfo sets title, artist and album to empty strings. Without this, values
        // from an earlier track would stay in the fields.
        if (trackInfo != null) {
            this.activity.trackInfoTitle = trackInfo.title;
            this.activity.trackArtist = trackInfo.artist;
            this.activity.trackAlbum = trackInfo.album;
        }
        else {
            this.activity.trackInfoTitle = "";
            this.activity.trackArtist = "";
            this.activity.trackAlbum = "";
        }
        // The comment is always cleared, and the description comes from the item whether or not
        // trackInfo is null.
        this.activity.trackComment = "";
        this.activity.trackDescription = this.item.description;
        AudioplayerActivity.updateTrackInfo(this.activity);
        this.activity.showTrackInfo = true;
        // By this point all fields are set, so the dialog is prepared from this item's values.
        AudioplayerActivity.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
