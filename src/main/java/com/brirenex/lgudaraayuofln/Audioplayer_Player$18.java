/*
 * Fallback for one item when no track details are available: it closes dialog 3, prepares dialog 2
 * and shows it with only the item's title and path, clearing album, artist, genre and comment.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_Player$18 implements Runnable {
    final AudioplayerActivity player;
    final AudioItem item;

    Audioplayer_Player$18(final AudioplayerActivity player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.player);
        AudioplayerActivity.prepareTrackInfoDialog(this.player);
        this.player.trackTitle = this.item.title;
        // Blanked so values from a track shown earlier do not remain.
        this.player.trackAlbum = "";
        this.player.trackArtist = "";
        this.player.trackGenre = "";
        this.player.trackComment = "";
        this.player.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(this.player);
        this.player.showTrackInfo = true;
        this.player.showDialog(2);
    }
}
