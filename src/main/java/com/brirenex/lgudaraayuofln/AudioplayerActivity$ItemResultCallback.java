package com.brirenex.lgudaraayuofln;

/**
 * Binds the activity and the item the result belongs to, so each result reaches the activity
 * together with its item.
 */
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
    public final void onError(String s, int i)
    {
        // Only message codes -3 and -1 are kept as lastMessage. Any other code is ignored.
        if (i == -3 || i == -1)
        {
            activity.errorMessage = s;
        }
    }

    AudioplayerActivity$ItemResultCallback(AudioplayerActivity audioplayerActivity, AudioItem audioitem)
    {
        activity = audioplayerActivity;
        item = audioitem;
    }
}
