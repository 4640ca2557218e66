package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831507_3e31c096fc$16 implements AudioCallbacks.ResultCallback {
	final /* synthetic */ AudioplayerActivity this$0;
	final /* synthetic */ AudioItem val$item;

	Audioplayer_1600831507_3e31c096fc$16(AudioplayerActivity outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		// Forwards the result together with the item this callback was created for.
		AudioplayerActivity.handleTrackResult(this.this$0, this.val$item, result);
	}

	@Override
	public final void onError(String message, int code) {
		// Only codes -3 and -1 record the message as loadError. Other status codes are ignored.
		if (code == -3 || code == -1) {
			this.this$0.errorMessage = message;
		}
	}
}
