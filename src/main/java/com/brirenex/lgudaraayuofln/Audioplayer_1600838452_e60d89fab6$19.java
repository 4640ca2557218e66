package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

/**
 * Failure path: it removes the dialog and shows a toast. No info field or showTrackInfo is
 * changed.
 */
final class Audioplayer_1600838452_e60d89fab6$19 implements Runnable {

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }

  final AudioplayerActivity activity;

  Audioplayer_1600838452_e60d89fab6$19(final AudioplayerActivity outer) {
    activity = outer;
  }
}
