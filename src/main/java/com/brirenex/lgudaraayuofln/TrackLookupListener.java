package com.brirenex.lgudaraayuofln;

/**
 * Passes lookup results for one item to the activity. Error messages are only stored, never shown
 * here.
 */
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
    public final void onError(String strResult, int nError) {
        // Only these two codes keep the message for later display.
        switch (nError) {
            case -3:
            case -1:
                activity.errorMessage = strResult;
                break;
        }
    }
}
