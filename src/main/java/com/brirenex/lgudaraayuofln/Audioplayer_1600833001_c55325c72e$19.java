package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600833001_c55325c72e$19 implements Runnable {

    final AudioplayerActivity this$0;

    Audioplayer_1600833001_c55325c72e$19(AudioplayerActivity audioplayer)
    {
        this$0 = audioplayer;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        // Closes dialog 3 first; the duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
