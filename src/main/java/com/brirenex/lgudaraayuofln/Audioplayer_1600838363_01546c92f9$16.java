package com.brirenex.lgudaraayuofln;

/**
 * Forwards a successful load of item to the owner. Only selected error codes are recorded.
 */
final class Audioplayer_1600838363_01546c92f9$16 implements AudioCallbacks.ResultCallback {
    final AudioplayerActivity owner;    final AudioItem item;

    Audioplayer_1600838363_01546c92f9$16(final AudioplayerActivity activity, final AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onResult(final TrackResult trackResult) {
        AudioplayerActivity.handleTrackResult(this.owner, this.item, trackResult);
    }    @Override



    public final void onError(final String message, final int errorCode) {
        // Only these two codes store the message in errorMessage. Any other code leaves
        // the previous message in place.
        if (errorCode == -3 || errorCode == -1) {
            this.owner.errorMessage = message;
        }
    }
}
