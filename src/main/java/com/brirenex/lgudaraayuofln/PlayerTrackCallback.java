/*
 * Passes a track request's outcome to the owner activity: results go to handleTrackResult along
 * with the stored audio item, and errors only record their details.
 */
package com.brirenex.lgudaraayuofln;

final class PlayerTrackCallback implements AudioCallbacks.ResultCallback {
	final AudioplayerActivity owner;
	final AudioItem item;

	PlayerTrackCallback(AudioplayerActivity player, AudioItem audioItem) {
		this.owner = player;
		this.item = audioItem;
	}

	@Override
	public final void onResult(TrackResult track_result) {
		AudioplayerActivity.handleTrackResult(owner, item, track_result);
	}

	@Override
	public final void onError(String errorDetails, int errorCode) {
		// Only codes -3 and -1 store errorDetails in owner.errorMessage; any other code has no
		// effect.
		if (errorCode == -3 || errorCode == -1) {
			owner.errorMessage = errorDetails;
	    }
	}
}
