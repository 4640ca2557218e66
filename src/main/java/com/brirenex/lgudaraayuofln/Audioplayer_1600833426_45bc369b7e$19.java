/*
 * Fallback run when track info cannot be fetched: it closes dialog 3 and shows a long toast with
 * the error string.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600833426_45bc369b7e$19 implements Runnable {
	final AudioplayerActivity	activity;


	Audioplayer_1600833426_45bc369b7e$19(
			final AudioplayerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
