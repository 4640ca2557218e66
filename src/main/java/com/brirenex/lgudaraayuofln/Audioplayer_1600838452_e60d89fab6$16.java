package com.brirenex.lgudaraayuofln;

/**
 * Ties the load callback to one AudioItem, so the result is handled for the item it was requested
 * for. Other error codes leave errorMessage as it was.
 */
final class Audioplayer_1600838452_e60d89fab6$16 implements AudioCallbacks.ResultCallback {

  @Override
  public final void onResult(TrackResult trackResult) {
    AudioplayerActivity.handleTrackResult(activity, item, trackResult);
  }

  @Override
  public final void onError(String message, int errorCode) {
    // only these codes keep the message
    if (errorCode == -3 || errorCode == -1) activity.errorMessage = message;
  }

  final AudioplayerActivity activity;

  final AudioItem item;

  Audioplayer_1600838452_e60d89fab6$16(final AudioplayerActivity outer, AudioItem audioItem) {
    activity = outer;
    item = audioItem;
  }
}
