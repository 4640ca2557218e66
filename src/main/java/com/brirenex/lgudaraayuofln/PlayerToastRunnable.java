/*
 * Closes dialog 3 and shows the unable_to_get_track_info string in a long toast on the owner
 * activity.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class PlayerToastRunnable implements Runnable {
	final AudioplayerActivity owner;

	PlayerToastRunnable(AudioplayerActivity player) {
		this.owner = player;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
