/*
 * Error path for track info: closes dialog 3 and shows a long toast with the
 * unable_to_get_track_info message.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600833262_743ce80b6f$19
    implements Runnable
{

    final AudioplayerActivity activity;

    Audioplayer_1600833262_743ce80b6f$19(AudioplayerActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
