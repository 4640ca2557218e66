package com.brirenex.lgudaraayuofln;

final class TrackInfoPlayerCallback implements TrackInfoListener {
  final AudioPlayerActivity player;
  final AudioItem item;

  TrackInfoPlayerCallback(AudioPlayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    // Dialog 3 is removed before dialog 2 is shown.
    this.player.removeDialog(3);
    AudioPlayerActivity.access$5300(this.player);
    this.player.infoTitle = this.item.title;

    // Without info, artist, album and genre are blank. The comment is always blank, and the title
    // and path come from the item.
    if (info != null) {
      this.player.infoArtist = info.artist;
      this.player.infoAlbum = info.album;
      this.player.infoGenre = info.genre;
    } else {
      this.player.infoArtist = "";
      this.player.infoAlbum = "";
      this.player.infoGenre = "";
    }

    this.player.infoComment = "";
    this.player.infoPath = this.item.path;
    AudioPlayerActivity.access$5100(this.player);

    // The flag is set before dialog 2 is shown.
    this.player.trackInfoShown = true;
    AudioPlayerActivity.access$5500(this.player);
    this.player.showDialog(2);
  }
}
