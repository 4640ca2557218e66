/*
 * Handles a track-info result for one item by closing the loading dialog, copying the result into
 * the activity's track fields and then opening the info dialog.
 */
package com.brirenex.lgudaraayuofln;

/**
 * Closes dialog 3, fills the owner's info fields from item and trackInfo, sets showTrackInfo,
 * then shows dialog 2.
 */
final class Audioplayer_1600838363_01546c92f9$17 implements TrackInfoCallback {
    final AudioplayerActivity owner;    final AudioItem item;

    Audioplayer_1600838363_01546c92f9$17(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }    @Override

    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.owner);
        this.owner.trackTitle = this.item.title;
        // A null trackInfo yields empty strings for artist, album and genre, never null.
        if (trackInfo != null) {
            this.owner.trackArtist = trackInfo.artist;
            this.owner.trackAlbum = trackInfo.album;
            this.owner.trackGenre = trackInfo.genre;
        } else {
            this.owner.trackArtist = "";
            this.owner.trackAlbum = "";
            this.owner.trackGenre = "";
        }
        // The comment field is cleared on every call, because this code never reads one from
        // trackInfo.
        this.owner.trackComment = "";
        this.owner.trackDescription = this.item.description;
        AudioplayerActivity.updateTrackInfo(this.owner);
        this.owner.showTrackInfo = true;
        // This runs after the fields and showTrackInfo are set, unlike the no-info Runnable.
        AudioplayerActivity.prepareTrackInfoDialog(this.owner);
        this.owner.showDialog(2);
    }
}
