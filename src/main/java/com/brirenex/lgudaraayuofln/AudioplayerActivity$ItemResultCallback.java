/*
 * Routes the outcome of one audio lookup back to the AudioplayerActivity and AudioItem it was
 * built with. A TrackResult goes with both to the activity's static handleTrackResult, while
 * onError only records a message on the activity.
 */
package com.brirenex.lgudaraayuofln;

final class AudioplayerActivity$ItemResultCallback implements AudioCallbacks.ResultCallback
{

    final AudioplayerActivity activity;
    final AudioItem item;

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioplayerActivity.handleTrackResult(activity, item, trackresult);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        // Only message codes -3 and -1 are kept as errorMessage. Any other code is ignored.
        if (errorCode == -3 || errorCode == -1)
        {
            activity.errorMessage = message;
        }
    }

    AudioplayerActivity$ItemResultCallback(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        activity = audioplayerActivity;
        item = audioitem;
    }
}
