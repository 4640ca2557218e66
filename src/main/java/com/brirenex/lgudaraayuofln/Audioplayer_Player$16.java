/*
 * Callback for a track lookup on one item: a result goes to the player's handleTrackResult, and
 * the error text is kept on the player only for codes -3 and -1, other codes being dropped.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_Player$16 implements AudioCallbacks.ResultCallback {
    final AudioplayerActivity player;
    final AudioItem item;

    Audioplayer_Player$16(final AudioplayerActivity player, final AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(TrackResult result) {
        AudioplayerActivity.handleTrackResult(this.player, this.item, result);
    }

    @Override
    public final void onError(String error, int code) {
        if (code == -3 || code == -1) {
            this.player.errorMessage = error;
        }
    }
}
