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
  public final void onError(String message, int errorCode) {
    // Only codes -3 and -1 keep the message as errorMessage for this player. Every other code is
    // ignored.
    switch (errorCode) {
    case -3:
    case -1:
      this.player.errorMessage = message;
      break;
    default:
      // do nothing
      break;
    }
  }
}
