/*
 * Handles loaded track details for one item: it closes dialog 3, fills the player's track fields
 * from the item and the returned info, then prepares and shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_Player$17 implements TrackInfoCallback {
    final AudioplayerActivity player;
    final AudioItem item;

    Audioplayer_Player$17(final AudioplayerActivity player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.player);
        this.player.trackTitle = this.item.title;
        // A null info blanks album, artist and genre, so values from an earlier track do not stay
        // on screen.
        if (info != null) {
            this.player.trackAlbum = info.album;
            this.player.trackArtist = info.artist;
            this.player.trackGenre = info.genre;
        } else {
            this.player.trackAlbum = "";
            this.player.trackArtist = "";
            this.player.trackGenre = "";
        }
        // The comment is cleared in both branches, since nothing here supplies one.
        this.player.trackComment = "";
        this.player.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(this.player);
        this.player.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(this.player);
        this.player.showDialog(2);
    }
}
