/*
 * Passes track results for one item of an AudioplayerActivity to the activity's static handler,
 * and keeps the message of some errors.
 */
package com.brirenex.lgudaraayuofln;

final class ItemLoadCallback implements AudioCallbacks.ResultCallback {
	
	final AudioplayerActivity owner;
	
	final AudioItem item;
	
	ItemLoadCallback(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onResult(TrackResult result) {
		AudioplayerActivity.handleTrackResult(owner, item, result);
	}
	
	@Override
	public final void onError(String error, int errorCode) {
		// Only codes -3 and -1 store the message on the activity. Any other error code is ignored.
		if (errorCode == -3 || errorCode == -1) {
			owner.errorMessage = error;
		}
	}
	
}
