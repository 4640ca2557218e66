/*
 * Closes dialog 3 on the activity it was given, then shows a long toast with the
 * unable_to_get_track_info string. It touches no other activity state.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class TrackInfoResultErrorRunnable implements Runnable {
    final AudioplayerActivity owner;

    TrackInfoResultErrorRunnable(AudioplayerActivity pAudioplayer) {
        super();
        this.owner = pAudioplayer;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
