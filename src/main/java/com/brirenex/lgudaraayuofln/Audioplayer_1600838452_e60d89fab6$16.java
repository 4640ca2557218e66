package com.brirenex.lgudaraayuofln;

/**
 * Ties the load callback to one AudioItem, so the result is handled for the item it was requested
 * for. Other error codes leave lastErrorMessage as it was.
 */
final class Audioplayer_1600838452_e60d89fab6$16 implements AudioCallbacks.ResultCallback {

  @Override
  public final void onResult(TrackResult trackResult) {
    AudioplayerActivity.handleTrackResult(activity, item, trackResult);
  }

  @Override
  public final void onError(String s, int i) {
    // only these codes keep the message
    if (i == -3 || i == -1) activity.errorMessage = s;
  }

  final AudioplayerActivity activity;

  final AudioItem item;

  Audioplayer_1600838452_e60d89fab6$16(final AudioplayerActivity outer, AudioItem audioItem) {
    activity = outer;
    item = audioItem;
  }
}
