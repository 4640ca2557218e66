/*
 * Closes loading dialog 3 and shows a long toast saying track info could not be obtained, without
 * opening the info dialog.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600830601_a345ef431e$19 implements Runnable {
	final AudioplayerActivity activity;

	Audioplayer_1600830601_a345ef431e$19(
			final AudioplayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity,
				R.string.unable_to_get_track_info, Toast.LENGTH_LONG)
				.show();
	}
}
