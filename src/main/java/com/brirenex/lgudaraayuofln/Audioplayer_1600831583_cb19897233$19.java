/*
 * Removes dialog 3 and shows a toast saying the track info could not be obtained.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600831583_cb19897233$19 implements Runnable {
	final AudioplayerActivity owner;

	Audioplayer_1600831583_cb19897233$19(AudioplayerActivity activity) {
		this.owner = activity;
	}

	@Override
	public final void run() {
		this.owner.removeDialog(3);
		Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
	}
}
