/*
 * Passes a track result on to the activity's handleTrackResult; on error it stores the message in
 * errorMessage only for codes -3 and -1 and ignores every other code.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831583_cb19897233$16 implements AudioCallbacks.ResultCallback {
	final AudioItem item;
	final AudioplayerActivity owner;

	Audioplayer_1600831583_cb19897233$16(AudioplayerActivity activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	@Override
	public final void onResult(TrackResult result) {
		AudioplayerActivity.handleTrackResult(this.owner, this.item, result);
	}

	@Override
	public final void onError(String message, int code) {
		if ((code == -3) || (code == -1)) {
			this.owner.errorMessage = message;
		}
	}
}
