/*
 * Runnable that removes dialog 3 from the stored activity and shows a long toast saying the track
 * info could not be retrieved.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600836223_397a335409$19 implements Runnable
{
    Audioplayer_1600836223_397a335409$19( final AudioplayerActivity activity )
    {
        this.outer = activity;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final AudioplayerActivity outer;
}
