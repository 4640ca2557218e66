/*
 * Runnable that shows dialog 2 with only the item's title and path, setting album, artist, year
 * and comment to empty strings.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836223_397a335409$18 implements Runnable
{
    Audioplayer_1600836223_397a335409$18( final AudioplayerActivity activity, final AudioItem item )
    {
        this.outer = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.outer);
        // Unlike the TrackInfo callback, this one prepares the dialog before the fields are
        // filled; only updateTrackInfo runs after them.
        AudioplayerActivity.prepareTrackInfoDialog(this.outer);
        this.outer.trackTitle = this.item.title;
        this.outer.trackAlbum = "";
        this.outer.trackArtist = "";
        this.outer.trackYear = "";
        this.outer.trackComment = "";
        this.outer.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(this.outer);
        this.outer.showTrackInfo = true;
        this.outer.showDialog(2);
    }

    final AudioplayerActivity outer;
    final AudioItem item;
}
