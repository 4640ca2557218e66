package com.brirenex.lgudaraayuofln;

/**
 * Passes lookup results for one item to the activity. Error messages are only stored, never shown
 * here.
 */
final class TrackInfoListener implements TrackLookup.ResultCallback {
    private final Audioplayer_1600836159_43a51dbd2d activity;
    private final AudioItem item;

    TrackInfoListener(Audioplayer_1600836159_43a51dbd2d activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        Audioplayer_1600836159_43a51dbd2d.access$3300(activity, item, result);
    }

    @Override
    public final void result(String strResult, int nError) {
        // Only these two codes keep the message for later display.
        switch (nError) {
            case -3:
            case -1:
                activity.lookupError = strResult;
                break;
        }
    }
}
