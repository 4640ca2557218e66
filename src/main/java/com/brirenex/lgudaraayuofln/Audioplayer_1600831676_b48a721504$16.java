/*
 * Passes a track result for one AudioItem back to the player activity, and keeps the error text
 * for error codes -3 and -1 only.
 */
package com.brirenex.lgudaraayuofln;

/**
 * Callback tied to one player and one item. Results go to handleTrackResult.
 */
final class Audioplayer_1600831676_b48a721504$16 implements AudioCallbacks.ResultCallback {
  Audioplayer_1600831676_b48a721504$16(AudioplayerActivity audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onResult(TrackResult result) { AudioplayerActivity.handleTrackResult(audioplayer, item, result); }

  @Override
  public final void onError(String error, int errorCode) {
  // Other error codes are dropped without any change to the activity.
  if (errorCode == -3 || errorCode == -1)
    audioplayer.errorMessage = error;
  }

  final AudioItem item;
  final AudioplayerActivity audioplayer;
}
