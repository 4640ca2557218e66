package com.brirenex.lgudaraayuofln;

final class TrackDisplayRunnable implements Runnable {
  final AudioPlayerActivity player;
  final AudioItem item;

  TrackDisplayRunnable(AudioPlayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  /**
   * Shows the item's title and path with artist, album, genre and comment blank. Unlike
   * TrackInfoCallback, access$5500 runs before the fields are set.
   */
  @Override
  public final void run() {
    this.player.removeDialog(3);
    AudioPlayerActivity.access$5300(this.player);
    AudioPlayerActivity.access$5500(this.player);
    this.player.infoTitle = this.item.title;

    this.player.infoArtist = "";
    this.player.infoAlbum = "";
    this.player.infoGenre = "";

    this.player.infoComment = "";
    this.player.infoPath = this.item.path;
    AudioPlayerActivity.access$5100(this.player);

    this.player.trackInfoShown = true;
    this.player.showDialog(2);
  }
}
