/*
 * Callback created with an activity and an audio item that hands a track result to
 * AudioplayerActivity.handleTrackResult and may store error text in the activity.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836223_397a335409$16 implements AudioCallbacks.ResultCallback
{
    Audioplayer_1600836223_397a335409$16( final AudioplayerActivity activity, final AudioItem item )
    {
        this.outer = activity;
        this.item = item;
    }
    
    @Override
    public final void onResult( final TrackResult trackResult )
    {
        // The stored activity and item are passed along unchanged with the result.
        AudioplayerActivity.handleTrackResult( this.outer, this.item,
                trackResult );
    }
    
    @Override
    public final void onError( final String errorReason, final int n )
    {
        // Only codes -1 and -3 keep the error text in errorMessage; other codes are ignored.
        switch ( n )
        {
        default:
            break;
        case -1:
        case -3:
            this.outer.errorMessage = errorReason;
            break;
        }
    }

    final AudioplayerActivity outer;
    final AudioItem item;
}
