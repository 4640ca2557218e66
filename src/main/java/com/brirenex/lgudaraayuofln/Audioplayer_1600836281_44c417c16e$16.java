/*
 * Passes one item's track result to the activity's result handler. For two specific error codes it
 * stores the error message on the activity.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836281_44c417c16e$16 implements AudioCallbacks.ResultCallback {
    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600836281_44c417c16e$16(final AudioplayerActivity activity, final com.brirenex.lgudaraayuofln.AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(final TrackResult trackResult) {
        AudioplayerActivity.handleTrackResult(this.activity, this.item, trackResult);
    }

    @Override
    public final void onError(final String message, final int errorCode) {
        // Only codes -3 and -1 store the message, and it is stored as given. Any other code leaves
        // errorMessage unchanged.
        if (errorCode == -3 || errorCode == -1) {
            this.activity.errorMessage = message;
        }
    }
}
