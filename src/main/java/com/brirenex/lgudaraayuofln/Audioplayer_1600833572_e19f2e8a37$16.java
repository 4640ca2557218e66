package com.brirenex.lgudaraayuofln;

/**
 * Captures the activity and item; onResult hands the result to handleTrackResult together with both.
 */
final class Audioplayer_1600833572_e19f2e8a37$16
    implements AudioCallbacks.ResultCallback
{

    @Override
    public final void onResult(TrackResult paramTrackResult)
    {
        AudioplayerActivity.handleTrackResult(activity, item, paramTrackResult);
    }

    /**
     * Any other code leaves the previous errorMessage in place.
     */
    @Override
    public final void onError(String message, int errorCode)
    {
        // only codes -3 and -1 keep their message
        if (errorCode == -3 || errorCode == -1)
            activity.errorMessage = message;
    }

    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600833572_e19f2e8a37$16(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        activity = audioplayer;
        item = audioitem;
    }
}
