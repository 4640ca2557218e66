/*
 * Runnable that closes dialog 3 and shows the unable_to_get_track_info string as a toast.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600831507_3e31c096fc$19 implements Runnable {
	final AudioplayerActivity activity;

	Audioplayer_1600831507_3e31c096fc$19(AudioplayerActivity outer) {
		this.activity = outer;
	}

	@Override
	public final void run() {
		this.activity.removeDialog(3);
		// Duration 1 equals Toast.LENGTH_LONG.
		Toast toast = Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1);
		toast.show();
	}
}
