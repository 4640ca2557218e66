/*
 * Removes the activity's dialog with id 3 and shows a long toast reporting that track info could
 * not be fetched.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class Audioplayer_1600829761_717b642845$19 implements Runnable {
	final AudioplayerActivity outer;

	Audioplayer_1600829761_717b642845$19(AudioplayerActivity outer) {
		super();
		this.outer = outer;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
