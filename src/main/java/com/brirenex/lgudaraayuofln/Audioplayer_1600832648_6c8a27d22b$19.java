/*
 * Failure path that dismisses dialog 3 and tells the user the track info could not be fetched.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600832648_6c8a27d22b$19 implements Runnable{
    final AudioplayerActivity outer;

    Audioplayer_1600832648_6c8a27d22b$19(AudioplayerActivity activity) {
        this.outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
    }
}
