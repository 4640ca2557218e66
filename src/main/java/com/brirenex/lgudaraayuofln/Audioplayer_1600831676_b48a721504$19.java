/*
 * Closes dialog 3 and tells the user that track information could not be fetched.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600831676_b48a721504$19 implements Runnable {

  Audioplayer_1600831676_b48a721504$19(AudioplayerActivity audioplayer) { this.audioplayer = audioplayer; }

  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    // A duration of 1 is Toast.LENGTH_LONG.
    Toast.makeText(audioplayer, R.string.unable_to_get_track_info, 1).show();
  }

  final AudioplayerActivity audioplayer;
}
