/*
 * Receives the outcome of a track request for one AudioItem on behalf of AudioplayerActivity.
 * Results go to handleTrackResult together with the item, and errors only record their message.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833489_afb3553796$16 implements AudioCallbacks.ResultCallback {
    final AudioplayerActivity owner;
    final AudioItem item;
    
    Audioplayer_1600833489_afb3553796$16(AudioplayerActivity owner, AudioItem item) {
    	super();
    	this.owner = owner;
    	this.item = item;
    }

    @Override
    public final void onError(String errorMessage, int errorCode) {
       	// Only codes -3 and -1 store the message; any other code is dropped.
       	if (errorCode == -3 || errorCode == -1) {
       		this.owner.errorMessage = errorMessage;
       	}
    }

    @Override
    public final void onResult(TrackResult result) {
       	AudioplayerActivity.handleTrackResult(this.owner, this.item, result);
    }
}
