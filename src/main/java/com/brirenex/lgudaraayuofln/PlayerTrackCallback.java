package com.brirenex.lgudaraayuofln;

final class PlayerTrackCallback implements TrackRequest.LoadCallback {
	final Audioplayer_1600832588_f756961973 owner;
	final AudioItem item;

	PlayerTrackCallback(Audioplayer_1600832588_f756961973 player, AudioItem audioItem) {
		this.owner = player;
		this.item = audioItem;
	}

	@Override
	public final void onResult(TrackResult track_result) {
		owner.onTrackResult(item, track_result);
	}

	@Override
	public final void onError(String errorDetails, int errorCode) {
		// Only codes -3 and -1 store their details on the player; other errors are ignored.
		if (errorCode == -3 || errorCode == -1) {
			owner.lastTrackError = errorDetails;
	    }
	}
}
