package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

/**
 * Failure path: it removes the dialog and shows a toast. No info field or infoAvailable is
 * changed.
 */
final class Audioplayer_1600838452_e60d89fab6$19 implements Runnable {

  @Override
  public final void run() {
    this$0.removeDialog(0x3);
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }

  final AudioplayerActivity this$0;

  Audioplayer_1600838452_e60d89fab6$19(final AudioplayerActivity outer) {
    this$0 = outer;
  }
}
