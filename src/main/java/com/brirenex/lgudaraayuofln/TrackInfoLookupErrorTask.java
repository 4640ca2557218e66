/*
 * Removes dialog 3 from the held activity and shows a long toast with the unable_to_get_track_info
 * text. No track field is changed.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class TrackInfoLookupErrorTask implements Runnable {
    private final AudioplayerActivity activity;


    TrackInfoLookupErrorTask(AudioplayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
