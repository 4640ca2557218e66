package com.brirenex.lgudaraayuofln;

/**
 * Resolver callback bound to one item. A result is handed to the player together with that item.
 */
final class Audioplayer_1600833262_743ce80b6f$16
    implements AudioCallbacks.ResultCallback
{

    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1600833262_743ce80b6f$16(AudioplayerActivity audioplayer_1600833262_743ce80b6f, AudioItem audioitem)
    {
        this$0 = audioplayer_1600833262_743ce80b6f;
        val$item = audioitem;
    }

    @Override
    public final void onError(final String result, int resultCode) {
        // Only codes -3 and -1 store the message in errorResult. Every other code is ignored.
        if (resultCode == -3 || resultCode == -1) {
            this$0.errorMessage = result;
        }
    }

    @Override
    public final void onResult(TrackResult trackresult)
    {
        AudioplayerActivity.handleTrackResult(this$0, val$item, trackresult);
    }
}
