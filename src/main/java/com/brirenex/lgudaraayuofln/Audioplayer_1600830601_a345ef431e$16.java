package com.brirenex.lgudaraayuofln;

/**
 * Result callback bound to the audio item it was created for.
 */
final class Audioplayer_1600830601_a345ef431e$16 implements
		AudioCallbacks.ResultCallback {
	final AudioplayerActivity this$0;
	
	final AudioItem audioItem;

	Audioplayer_1600830601_a345ef431e$16(
			final AudioplayerActivity this$0,
			final AudioItem audioItem) {
		this.this$0 = this$0;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(final TrackResult result) {
		AudioplayerActivity.handleTrackResult(this$0, audioItem, result);
	}

	@Override
	public final void onError(final String message, final int errorCode) {
		// Only error codes -3 and -1 store the message. Other codes are ignored.
		if (errorCode == -3 || errorCode == -1)
			this$0.errorMessage = message;
	}
}
