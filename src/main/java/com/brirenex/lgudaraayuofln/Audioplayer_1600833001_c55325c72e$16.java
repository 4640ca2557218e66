/*
 * Passes the outcome of a ResultCallback for one AudioItem to the AudioplayerActivity it was built
 * with. A result goes to the activity's static handler, and an error may replace the activity's
 * errorMessage.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833001_c55325c72e$16 implements AudioCallbacks.ResultCallback {

    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600833001_c55325c72e$16(AudioplayerActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        // Passes along the activity and item captured at construction, so the handler gets the
        // item this result belongs to.
        AudioplayerActivity.handleTrackResult(activity, item, trackresult);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        // Only the status codes -3 and -1 keep their message
        switch(errorCode) {
        	// Any other code leaves the previous errorMessage unchanged.
        	default:
        		break;
        	case -3: 
        		activity.errorMessage = message;
        		break;
        	case -1: 
        		activity.errorMessage = message;
        		break;
        }
    }
}
