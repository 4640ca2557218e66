/*
 * When track info cannot be obtained, this removes dialog 3 and shows a long toast with the
 * unable-to-get-track-info message.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600832531_6a9a53f9b2$19 implements Runnable {
    final AudioplayerActivity outer;

    Audioplayer_1600832531_6a9a53f9b2$19(AudioplayerActivity activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
