/*
 * Result callback bound to one activity and one audio item: an error may leave its message on the
 * activity, and a track result is passed with both to AudioplayerActivity.handleTrackResult.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833262_743ce80b6f$16
    implements AudioCallbacks.ResultCallback
{

    final AudioplayerActivity activity;
    final AudioItem item;

    Audioplayer_1600833262_743ce80b6f$16(AudioplayerActivity activity, AudioItem audioitem)
    {
        this.activity = activity;
        item = audioitem;
    }

    @Override
    public final void onError(final String message, int errorCode) {
        // Only codes -3 and -1 store the message in errorMessage. Every other code is ignored.
        if (errorCode == -3 || errorCode == -1) {
            activity.errorMessage = message;
        }
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioplayerActivity.handleTrackResult(activity, item, trackresult);
    }
}
