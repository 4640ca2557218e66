package com.brirenex.lgudaraayuofln;

/**
 * Forwards a track result to the outer player together with the item this adapter was made for.
 */
final class TrackLoadCallbackAdapter implements AudioCallbacks.ResultCallback
{
    final AudioplayerActivity outer;
    final AudioItem item;
    TrackLoadCallbackAdapter(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        super();
        outer = audioplayer;
        item = audioitem;
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioplayerActivity.handleTrackResult(outer, item, trackresult);
    }

    /**
     * Other codes leave errorMessage holding its previous message.
     */
    @Override
    public final void onError(String message, int errorCode)
    {
        // Only error codes -3 and -1 keep their message.
        if(errorCode == -3 || errorCode == -1)
            outer.errorMessage = message;
    }
}
