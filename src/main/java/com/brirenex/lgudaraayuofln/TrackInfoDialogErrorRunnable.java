/*
 * Closes dialog 3 and shows a toast using the unable_to_get_track_info string when track info
 * could not be fetched.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class TrackInfoDialogErrorRunnable
    implements Runnable
{
    final AudioplayerActivity outer;
        TrackInfoDialogErrorRunnable(AudioplayerActivity audioplayer)
        {
    super();
    outer = audioplayer;
        }

    @Override
    public final void run()
    {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }
}
