/*
 * Runnable that closes the track-info loading dialog on the owning activity and shows the
 * unable_to_get_track_info string as a long toast.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
	final AudioplayerActivity owner;

	TrackInfoErrorRunnable(AudioplayerActivity owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// 3: track info loading dialog
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
