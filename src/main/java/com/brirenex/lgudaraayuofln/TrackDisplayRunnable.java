package com.brirenex.lgudaraayuofln;

final class TrackDisplayRunnable implements Runnable {
  final AudioplayerActivity player;
  final AudioItem item;

  TrackDisplayRunnable(AudioplayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  /**
   * Shows the item's title and path with artist, album, genre and comment blank. Unlike
   * TrackInfoCallback, prepareTrackInfoDialog runs before the fields are set.
   */
  @Override
  public final void run() {
    this.player.removeDialog(3);
    AudioplayerActivity.finishTrackInfoLoading(this.player);
    AudioplayerActivity.prepareTrackInfoDialog(this.player);
    this.player.trackTitle = this.item.title;

    this.player.trackArtist = "";
    this.player.trackAlbum = "";
    this.player.trackGenre = "";

    this.player.trackComment = "";
    this.player.trackPath = this.item.path;
    AudioplayerActivity.updateTrackInfo(this.player);

    this.player.showTrackInfo = true;
    this.player.showDialog(2);
  }
}
