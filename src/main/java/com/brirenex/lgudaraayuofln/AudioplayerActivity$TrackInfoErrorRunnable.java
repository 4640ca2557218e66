/*
 * Runnable for a failed track info lookup: it removes dialog 3 and shows the
 * unable-to-get-track-info text as a long toast.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class AudioplayerActivity$TrackInfoErrorRunnable
    implements Runnable
{

    final AudioplayerActivity activity;

    @Override
    public final void run()
    {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }

    AudioplayerActivity$TrackInfoErrorRunnable(AudioplayerActivity audioplayerActivity)
    {
        activity = audioplayerActivity;
    }
}
