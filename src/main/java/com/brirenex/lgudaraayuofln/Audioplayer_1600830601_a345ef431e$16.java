/*
 * Relays the outcome of a track request for one audio item back to the activity that started it.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600830601_a345ef431e$16 implements
		AudioCallbacks.ResultCallback {
	final AudioplayerActivity activity;
	
	final AudioItem audioItem;

	Audioplayer_1600830601_a345ef431e$16(
			final AudioplayerActivity activity,
			final AudioItem audioItem) {
		this.activity = activity;
		this.audioItem = audioItem;
	}

	@Override
	public final void onResult(final TrackResult result) {
		AudioplayerActivity.handleTrackResult(activity, audioItem, result);
	}

	@Override
	public final void onError(final String message, final int errorCode) {
		// Only error codes -3 and -1 keep the message on the activity; any other error is dropped.
		if (errorCode == -3 || errorCode == -1)
			activity.errorMessage = message;
	}
}
