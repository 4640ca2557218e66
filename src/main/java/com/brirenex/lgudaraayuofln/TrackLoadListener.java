package com.brirenex.lgudaraayuofln;

final class TrackLoadListener implements Downloader.LoadCallback {
  final AudioPlayerActivity player;
  final AudioItem item;

  TrackLoadListener(AudioPlayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onTrackLoaded(TrackResult internalTrackResult) {
    AudioPlayerActivity.access$3300(this.player, this.item, internalTrackResult);
  }

  @Override
  public final void onTrackError(String id, int reason) {
    // Only reasons -3 and -1 keep the id as pendingTrackId for this player. Every other reason is
    // ignored.
    switch (reason) {
    case -3:
    case -1:
      this.player.pendingTrackId = id;
      break;
    default:
      // do nothing
      break;
    }
  }
}
