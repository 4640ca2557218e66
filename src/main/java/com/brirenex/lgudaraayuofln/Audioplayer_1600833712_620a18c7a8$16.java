/*
 * Callback for one track request on AudioplayerActivity. Results go to handleTrackResult together
 * with the item captured at construction; an error stores its message on the activity only for
 * codes -3 and -1, and any other code is ignored.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833712_620a18c7a8$16
    implements com.brirenex.lgudaraayuofln.AudioCallbacks.ResultCallback
{

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioplayerActivity.handleTrackResult(player, item, trackresult);
    }

    @Override
    public final void onError(String message, int errorCode)
    {
        if(errorCode == -3 || errorCode == -1)
        {
            player.errorMessage = message;
        }
    }

    final AudioplayerActivity player;
    final AudioItem item;

    Audioplayer_1600833712_620a18c7a8$16(AudioplayerActivity player, AudioItem audioitem)
    {
        this.player = player;
        item = audioitem;
    }
}
