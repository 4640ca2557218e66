package com.brirenex.lgudaraayuofln;

final class ItemLoadCallback implements TrackLoader.LoadCallback {
	
	final Audioplayer_1600830488_dd245216ed owner;
	
	final AudioItem item;
	
	ItemLoadCallback(Audioplayer_1600830488_dd245216ed owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onLoaded(TrackResult result) {
		Audioplayer_1600830488_dd245216ed.onTrackLoaded(owner, item, result);
	}
	
	@Override
	public final void onError(String error, int errorCode) {
		// Only error codes -3 and -1 record a message. Every other code is ignored, and nothing is
		// loaded.
		if (errorCode == -3 || errorCode == -1) {
			owner.lastErrorMessage = error;
		}
	}
	
}
