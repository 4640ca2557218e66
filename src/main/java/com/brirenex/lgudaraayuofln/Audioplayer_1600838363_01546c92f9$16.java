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



    public final void onError(final String status, final int detailedError) {
        // Only these two codes store the status text in loadErrorMessage. Any other code leaves
        // the previous message in place.
        if (detailedError == -3 || detailedError == -1) {
            this.owner.errorMessage = status;
        }
    }
}
