/*
 * Passes track callbacks to the activity: results go to handleTrackResult with the stored item,
 * while errors record the message only when the code is -3 or -1, and other codes are dropped.
 */
package com.brirenex.lgudaraayuofln;

final class TrackResultListener implements AudioCallbacks.ResultCallback {
	final AudioplayerActivity owner;
	final AudioItem item;

	TrackResultListener(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onResult(TrackResult result) {
		AudioplayerActivity.handleTrackResult(owner, item, result);
	}

	@Override
	public void onError(String message, int code) {
		if (code == -3 || code == -1)
			owner.errorMessage = message;
	}
}
