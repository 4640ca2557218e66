/*
 * Passes a lookup result for one item to AudioplayerActivity.handleTrackResult; on error it stores
 * the message on the activity only for error codes -3 and -1, ignoring other codes.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833062_8da95b31e6$16
	implements AudioCallbacks.ResultCallback
{
	final AudioplayerActivity activity;
	final AudioItem item;
	
	Audioplayer_1600833062_8da95b31e6$16(AudioplayerActivity activity, AudioItem audioitem)
	{
		this.activity = activity;
		item = audioitem;
	}

	@Override
	public final void onResult(TrackResult trackresult)
	{
		AudioplayerActivity.handleTrackResult(activity, item, trackresult);
	}

	@Override
	public final void onError(String errorMessage, int errorCode)
	{
        if(errorCode == -3 || errorCode == -1)
        {
        	activity.errorMessage = errorMessage;
        }
	}
}
