package com.brirenex.lgudaraayuofln;

/**
 * Bound to one AudioItem; each result is passed to the activity together with that item.
 */
final class Audioplayer_1600833001_c55325c72e$16 implements AudioCallbacks.ResultCallback {

    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1600833001_c55325c72e$16(AudioplayerActivity activity, AudioItem audioitem)
    {
        this$0 = activity;
        val$item = audioitem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioplayerActivity.handleTrackResult(this$0, val$item, trackresult);
    }

    @Override
    public final void onError(String s, int i)
    {
        // Only the status codes -3 and -1 keep their message
        switch(i) {
        	// Any other code leaves the previous statusMessage unchanged.
        	default:
        		break;
        	case -3: 
        		this$0.errorMessage = s;
        		break;
        	case -1: 
        		this$0.errorMessage = s;
        		break;
        }
    }
}
