package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831507_3e31c096fc$16 implements AudioCallbacks.ResultCallback {
	final AudioplayerActivity activity;
	final AudioItem item;

	Audioplayer_1600831507_3e31c096fc$16(AudioplayerActivity outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		// Forwards the result together with the item this callback was created for.
		AudioplayerActivity.handleTrackResult(this.activity, this.item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 record the message as errorMessage. Other status codes are ignored.
		if (code == -3 || code == -1) {
			this.activity.errorMessage = message;
		}
	}
}
