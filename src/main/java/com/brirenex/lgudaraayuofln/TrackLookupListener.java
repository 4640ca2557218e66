/*
 * Callback for a lookup on one AudioItem: a result is passed on with that item to
 * handleTrackResult, and an error only stores its message on the activity.
 */
package com.brirenex.lgudaraayuofln;

final class TrackLookupListener implements AudioCallbacks.ResultCallback {
    private final AudioplayerActivity activity;
    private final AudioItem item;

    TrackLookupListener(AudioplayerActivity activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        AudioplayerActivity.handleTrackResult(activity, item, result);
    }

    @Override
    public final void onError(String message, int errorCode) {
        // Only these two codes keep the message for later display.
        switch (errorCode) {
            case -3:
            case -1:
                activity.errorMessage = message;
                break;
        }
    }
}
