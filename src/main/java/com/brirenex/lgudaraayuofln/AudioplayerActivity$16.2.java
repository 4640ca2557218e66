package com.brirenex.lgudaraayuofln;

/**
 * Result callback bound to one item. Results are forwarded together with that item.
 */
final class AudioplayerActivity$16 implements AudioCallbacks.ResultCallback {

    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$16(
            AudioplayerActivity activity, AudioItem item) {
        super();
        this.outer = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult track_result) {
        AudioplayerActivity.access$3300(outer, item, track_result);
    }

    @Override
    public final void onError(String remark, int error_code) {
        // Only error codes -3 and -1 store the remark. Other codes leave errorMessage unchanged.
        if ((error_code == -3) || (error_code == -1)) {
            outer.errorMessage = remark;
        }
    }

}
