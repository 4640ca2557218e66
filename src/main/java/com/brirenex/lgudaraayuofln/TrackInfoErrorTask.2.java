package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    private final Audioplayer_1600836159_43a51dbd2d activity;


    TrackInfoErrorTask(Audioplayer_1600836159_43a51dbd2d activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
