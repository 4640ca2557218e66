package com.brirenex.lgudaraayuofln;

final class Audioplayer_Player$18 implements Runnable {
    final Audioplayer_Player player;
    final AudioItem item;

    Audioplayer_Player$18(final Audioplayer_Player player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Shows the same display as a null TrackInfo does. All metadata fields are blanked so nothing
     * from the previous track remains, then dialog 2 opens.
     */
    @Override
    public final void run() {
        this.player.removeDialog(3);
        Audioplayer_Player.dismissProgress(this.player);
        Audioplayer_Player.hideLoading(this.player);
        this.player.title = this.item.title;
        this.player.album = "";
        this.player.artist = "";
        this.player.genre = "";
        this.player.comment = "";
        this.player.path = this.item.path;
        Audioplayer_Player.resetDisplay(this.player);
        this.player.showInfo = true;
        this.player.showDialog(2);
    }
}
