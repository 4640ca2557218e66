/*
 * Closes dialog 3 on the held activity and shows a long toast saying the track information could
 * not be obtained.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class TrackDisplayErrorRunnable implements Runnable {
  final AudioplayerActivity player;

  TrackDisplayErrorRunnable(AudioplayerActivity player) {
    this.player = player;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
