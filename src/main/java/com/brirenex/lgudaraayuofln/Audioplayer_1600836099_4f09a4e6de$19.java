/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast on the activity.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600836099_4f09a4e6de$19 implements Runnable {
	final AudioplayerActivity outer;

	Audioplayer_1600836099_4f09a4e6de$19(
			final AudioplayerActivity outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		this.outer.removeDialog(3);
		Toast.makeText(
				this.outer,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
