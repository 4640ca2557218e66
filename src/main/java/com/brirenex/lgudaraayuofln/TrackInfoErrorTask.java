package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	
	final AudioplayerActivity owner;
	
	TrackInfoErrorTask(AudioplayerActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// Removes dialog 3 and shows only a toast. The info fields and showTrackInfo stay as they
		// were.
		owner.removeDialog(3);
		Toast.makeText(
				owner,
				R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
	
}
