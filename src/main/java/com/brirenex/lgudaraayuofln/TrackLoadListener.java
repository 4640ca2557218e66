package com.brirenex.lgudaraayuofln;

final class TrackLoadListener implements AudioCallbacks.ResultCallback {
  final AudioplayerActivity player;
  final AudioItem item;

  TrackLoadListener(AudioplayerActivity player, AudioItem item) {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onResult(TrackResult internalTrackResult) {
    AudioplayerActivity.handleTrackResult(this.player, this.item, internalTrackResult);
  }

  @Override
  public final void onError(String id, int reason) {
    // Only reasons -3 and -1 keep the id as pendingTrackId for this player. Every other reason is
    // ignored.
    switch (reason) {
    case -3:
    case -1:
      this.player.errorMessage = id;
      break;
    default:
      // do nothing
      break;
    }
  }
}
