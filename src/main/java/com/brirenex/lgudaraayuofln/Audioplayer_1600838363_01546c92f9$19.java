/*
 * Runnable that closes dialog 3 and shows a toast saying track info could not be fetched.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600838363_01546c92f9$19 implements Runnable {
    final AudioplayerActivity owner;

    Audioplayer_1600838363_01546c92f9$19(final AudioplayerActivity activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
