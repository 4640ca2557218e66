package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

/**
 * Runnable that removes dialog 3 and shows a toast.
 */
final class AudioplayerActivity$19 implements Runnable {

    final AudioplayerActivity outer;

    AudioplayerActivity$19(
            AudioplayerActivity activity) {
        super();
        outer = activity;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

}
