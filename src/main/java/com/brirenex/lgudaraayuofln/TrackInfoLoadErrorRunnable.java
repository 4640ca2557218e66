/*
 * Reports a failed track-info lookup: run removes dialog 3 from the owner, then shows a long
 * toast.
 */
package com.brirenex.lgudaraayuofln;

import android.widget.Toast;

final class TrackInfoLoadErrorRunnable implements Runnable {
	
	final AudioplayerActivity owner;
	
	TrackInfoLoadErrorRunnable(AudioplayerActivity owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
		owner.removeDialog(3);
		
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		
	}
	
}
