/*
 * A result callback: onResult passes the track result, together with the activity and item it was
 * built with, to AudioplayerActivity.handleTrackResult, while onError stores the message on the
 * activity for selected error codes.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833426_45bc369b7e$16 implements AudioCallbacks.ResultCallback {
	final AudioplayerActivity activity;
	final AudioItem item;


	Audioplayer_1600833426_45bc369b7e$16(
			final AudioplayerActivity activity,
			final AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only codes -3 and -1 record the message. Every other error code is ignored.
		if (errorCode == -3 || errorCode == -1) {
			activity.errorMessage = message;
		}
	}

	@Override
	public final void onResult(TrackResult trackResult) {
		AudioplayerActivity.handleTrackResult(activity, item, trackResult);
	}
}
