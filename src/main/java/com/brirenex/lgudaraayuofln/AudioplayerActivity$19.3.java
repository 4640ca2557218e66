package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

/**
 * Used when track info can't be fetched: closes dialog 3 and shows a message instead.
 */
final class AudioplayerActivity$19 implements Runnable {
  final /* synthetic */ AudioplayerActivity this$0;

 AudioplayerActivity$19(AudioplayerActivity paramAudioplayerActivity)
  {
    this.this$0 = paramAudioplayerActivity;
  }

  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
