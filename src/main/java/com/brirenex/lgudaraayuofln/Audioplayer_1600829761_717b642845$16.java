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
		// The result is passed to the outer instance together with the item it was requested for.
		AudioplayerActivity.handleTrackResult(outer, item, result);
	}

	@Override
	public final void onError(String filename, int status) {
		// Only statuses -3 and -1 record the filename. All other errors are ignored.
		if ((status == -3) ||
			(status == -1)) {
			outer.errorMessage = filename;
		}
	}
}
