/*
 * Copies the metadata read from a track's file, with the playlist item's title and path, into the
 * player activity's track fields, then removes one dialog and shows another with the updated track
 * info.
 */
package com.brirenex.lgudaraayuofln;

final class TrackInfoPlayerCallback implements TrackInfoCallback {
  final AudioplayerActivity player;
  final AudioItem item;

  TrackInfoPlayerCallback(AudioplayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo info) {
    this.player.removeDialog(3);
    AudioplayerActivity.finishTrackInfoLoading(this.player);
    this.player.trackTitle = this.item.title;

    // A null info blanks artist, album and genre, so values left from an earlier track are not
    // shown.
    if (info != null) {
      this.player.trackArtist = info.artist;
      this.player.trackAlbum = info.album;
      this.player.trackGenre = info.genre;
    } else {
      this.player.trackArtist = "";
      this.player.trackAlbum = "";
      this.player.trackGenre = "";
    }

    this.player.trackComment = "";
    this.player.trackPath = this.item.path;
    AudioplayerActivity.updateTrackInfo(this.player);

    this.player.showTrackInfo = true;
    AudioplayerActivity.prepareTrackInfoDialog(this.player);
    this.player.showDialog(2);
  }
}
