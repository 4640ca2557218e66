/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_Player$19 implements Runnable {
    final AudioplayerActivity player;

    Audioplayer_Player$19(final AudioplayerActivity player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
