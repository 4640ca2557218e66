/*
 * Callback tied to one activity and one audio item: a successful result goes with both to the
 * activity's track-result handler, and an error is either stored on the activity or ignored,
 * depending on its code.
 */
package com.brirenex.lgudaraayuofln;

final class AudioplayerActivity$16 implements AudioCallbacks.ResultCallback {
	final AudioplayerActivity outer;
	final AudioItem item;
	
	AudioplayerActivity$16(AudioplayerActivity outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onResult(TrackResult trackResult) {
		AudioplayerActivity.handleTrackResult(this.outer, this.item, trackResult);
	}
	
	@Override
	public final void onError(String message, int errorCode) {
		// only the messages of error codes -3 and -1 are kept
		if (errorCode == -3 || errorCode == -1) {
			this.outer.errorMessage = message;
		}
	}
}
