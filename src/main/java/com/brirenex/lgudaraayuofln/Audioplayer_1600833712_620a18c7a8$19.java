/*
 * Runnable for a failed track-info request: it removes dialog 3 and shows the
 * unable_to_get_track_info toast, leaving every track field untouched.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600833712_620a18c7a8$19
    implements Runnable
{

    @Override
    public final void run()
    {
        player.removeDialog(3);
        Toast.makeText(player, R.string.unable_to_get_track_info, 1).show();
    }

    final AudioplayerActivity player;

    Audioplayer_1600833712_620a18c7a8$19(AudioplayerActivity player)
    {
        this.player = player;
    }
}
