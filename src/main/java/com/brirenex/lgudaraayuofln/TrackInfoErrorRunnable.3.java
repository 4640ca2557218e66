package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
  final AudioPlayerActivity player;

  TrackInfoErrorRunnable(AudioPlayerActivity player) {
    this.player = player;
  }

  @Override
  public final void run() {
    this.player.removeDialog(3);
    Toast.makeText(player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
