/*
 * Result callback for one audio item. A result is handed to AudioplayerActivity.handleTrackResult
 * together with the stored item.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836099_4f09a4e6de$16 implements AudioCallbacks.ResultCallback {

	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1600836099_4f09a4e6de$16(
			final AudioplayerActivity outer,
			AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		AudioplayerActivity.handleTrackResult(
				this.outer,
				item,
				result);
	}

	@Override
	public final void onError(String msg, int code) {
		// Only these two codes record the message on the activity. Any other error code is
		// dropped.
		if (code == -3
				|| code == -1) {
			this.outer.errorMessage = msg;
		}
	}
}
