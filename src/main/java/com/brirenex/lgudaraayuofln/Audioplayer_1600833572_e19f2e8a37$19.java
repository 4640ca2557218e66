/*
 * Closes dialog 3 and shows a toast saying track info could not be fetched; a duration of 1 equals
 * Toast.LENGTH_LONG.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600833572_e19f2e8a37$19 implements Runnable
{

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    final AudioplayerActivity activity;

    Audioplayer_1600833572_e19f2e8a37$19(AudioplayerActivity audioplayer)
    {
        activity = audioplayer;
    }
}
