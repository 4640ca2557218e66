/*
 * Connects a track request to its owning activity. A result is passed to
 * AudioplayerActivity.handleTrackResult together with the captured item, and an error message is
 * kept on the owner only for codes -3 and -1.
 */
package com.brirenex.lgudaraayuofln;

import com.brirenex.lgudaraayuofln.AudioCallbacks.ResultCallback;

final class TrackResultCallback implements ResultCallback {
    final AudioItem item;

    final AudioplayerActivity owner;

    TrackResultCallback(AudioplayerActivity pAudioplayer, AudioItem pAudioItem) {
        super();
        this.owner = pAudioplayer;
        this.item = pAudioItem;
    }

    @Override
    public final void onResult(TrackResult result) {
		// The item captured at construction goes along with the result, so the handler receives
		// both.
		AudioplayerActivity.handleTrackResult(this.owner, this.item, result);
	}

    @Override
    public final void onError(String message, int errorCode) {
        // Only these two error codes record the message; all other codes are ignored.
        if (errorCode == -3 || errorCode == -1) {
        	this.owner.errorMessage = message;
        }
    }
}
