/*
 * Runnable that removes dialog 3 and shows a long toast (duration 1 is Toast.LENGTH_LONG) saying
 * the track info could not be fetched.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	final AudioplayerActivity outer;
	
	AudioplayerActivity$19(AudioplayerActivity outer) {
		super();
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, 1).show();
	}
}
