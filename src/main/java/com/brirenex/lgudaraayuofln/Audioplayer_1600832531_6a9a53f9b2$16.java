package com.brirenex.lgudaraayuofln;

/**
 * Keeps the outer instance and the item so the result is passed on together with the item it was
 * requested for.
 */
final class Audioplayer_1600832531_6a9a53f9b2$16 implements AudioCallbacks.ResultCallback {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1600832531_6a9a53f9b2$16(AudioplayerActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(TrackResult trackResult) {
        AudioplayerActivity.handleTrackResult(outer, this.item, trackResult);
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
        // Only the messages for error codes -3 and -1 are kept
        if (errorCode == -3 || errorCode == -1) {
            // Messages with any other code leave errorMessage unchanged.
            outer.errorMessage = errorMessage;
        }
    }
}
