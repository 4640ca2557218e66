/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600836281_44c417c16e$19 implements Runnable {
    final AudioplayerActivity activity;

    Audioplayer_1600836281_44c417c16e$19(final AudioplayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
