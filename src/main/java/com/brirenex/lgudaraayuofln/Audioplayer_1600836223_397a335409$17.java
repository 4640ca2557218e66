/*
 * Callback that fills the activity's track-info fields from the received TrackInfo and the stored
 * item. It then removes dialog 3 and shows dialog 2 with those details.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836223_397a335409$17 implements TrackInfoCallback
{
    Audioplayer_1600836223_397a335409$17( final AudioplayerActivity activity, final AudioItem item )
    {
        this.outer = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is removed and loading finished before the fields are filled.
        this.outer.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.outer);
        this.outer.trackTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.trackAlbum = trackInfo.album;
            this.outer.trackArtist = trackInfo.artist;
            this.outer.trackYear = trackInfo.year;
        }
        else {
            // A null trackInfo sets album, artist and year to empty strings in one chained
            // assignment, so no values are carried over from an earlier track.
            this.outer.trackYear = (this.outer.trackArtist = (this.outer.trackAlbum = ""));
        }
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(this.outer);
        // The flag is set before the dialog is prepared and shown.
        this.outer.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(this.outer);
        this.outer.showDialog(2);
    }

    final AudioplayerActivity outer;
    final AudioItem item;
}
