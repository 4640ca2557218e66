/*
 * Result callback tied to one activity and track item: a result goes to the activity's static
 * handler with the item, and errors with code -3 or -1 store their message on the activity. Other
 * codes are ignored.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600832648_6c8a27d22b$16 implements AudioCallbacks.ResultCallback {
    final AudioItem item;
    final AudioplayerActivity outer;

    Audioplayer_1600832648_6c8a27d22b$16(AudioplayerActivity outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult response) {
        AudioplayerActivity.handleTrackResult(this.outer, item, response);
    }

    @Override
    public final void onError(String message, int code) {
        if (code == -3 || code == -1) {
            outer.errorMessage = message;
        }
    }
}
