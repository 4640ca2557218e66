package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

/**
 * Error path: it dismisses dialog 3 and shows a toast. The owner's track fields and showTrackInfo are
 * left unchanged.
 */
final class Audioplayer_1600833489_afb3553796$19 implements Runnable {
    final AudioplayerActivity owner;

    Audioplayer_1600833489_afb3553796$19(AudioplayerActivity owner) {
    	super();
    	this.owner = owner;
    }

    @Override
public final void run() {
      // Error - display a toast
    	this.owner.removeDialog(3);
    	
    	Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
