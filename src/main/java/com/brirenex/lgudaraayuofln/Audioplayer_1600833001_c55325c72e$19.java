/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast over the given
 * activity.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600833001_c55325c72e$19 implements Runnable {

    final AudioplayerActivity activity;

    Audioplayer_1600833001_c55325c72e$19(AudioplayerActivity audioplayer)
    {
        activity = audioplayer;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
