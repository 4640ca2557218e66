package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600836281_44c417c16e$19 implements Runnable {
    final AudioplayerActivity this$0;

    Audioplayer_1600836281_44c417c16e$19(final AudioplayerActivity this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG. No info dialog is opened on this path.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
