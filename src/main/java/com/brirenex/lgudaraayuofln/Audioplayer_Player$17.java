package com.brirenex.lgudaraayuofln;

final class Audioplayer_Player$17 implements TrackInfoCallback {
    final Audioplayer_Player player;
    final AudioItem item;

    Audioplayer_Player$17(final Audioplayer_Player player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    /**
     * Dialog 3 and the progress indicator are closed before dialog 2 opens. With null info, album,
     * artist and genre become empty strings, so no values from the previous track remain.
     */
    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.player.removeDialog(3);
        Audioplayer_Player.dismissProgress(this.player);
        this.player.title = this.item.title;
        if (info != null) {
            this.player.album = info.album;
            this.player.artist = info.artist;
            this.player.genre = info.genre;
        } else {
            this.player.album = "";
            this.player.artist = "";
            this.player.genre = "";
        }
        this.player.comment = "";
        this.player.path = this.item.path;
        Audioplayer_Player.resetDisplay(this.player);
        this.player.showInfo = true;
        Audioplayer_Player.hideLoading(this.player);
        this.player.showDialog(2);
    }
}
