/*
 * Callback tied to one activity and one audio item: each track result goes to the activity's
 * static handler, and some error messages are kept on the activity.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600829761_717b642845$16 implements AudioCallbacks.ResultCallback {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1600829761_717b642845$16(
		AudioplayerActivity outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onResult(TrackResult result) {
		// The captured item is passed along with the result, so the handler gets both the track
		// and the outcome.
		AudioplayerActivity.handleTrackResult(outer, item, result);
	}

	@Override
	public final void onError(String message, int errorCode) {
		// Only codes -3 and -1 record the message. All other errors are ignored.
		if ((errorCode == -3) ||
			(errorCode == -1)) {
			outer.errorMessage = message;
		}
	}
}
