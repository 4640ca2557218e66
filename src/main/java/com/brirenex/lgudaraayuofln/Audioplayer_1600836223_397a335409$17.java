package com.brirenex.lgudaraayuofln;

/**
 * Fills the info fields for one item, dismissing dialog 3 before showing dialog 2.
 */
final class Audioplayer_1600836223_397a335409$17 implements TrackInfoCallback
{
    Audioplayer_1600836223_397a335409$17( final Audioplayer_1600836223_397a335409 this$0, final AudioItem item )
    {
        this.outer = this$0;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1600836223_397a335409.access$5300(this.outer);
        this.outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoYear = trackInfo.year;
        }
        else {
            // A null result blanks album, artist and year, so values from an earlier item do not
            // remain.
            this.outer.infoYear = (this.outer.infoArtist = (this.outer.infoAlbum = ""));
        }
        // The comment is always cleared. Title and path come from the item, not from trackInfo.
        this.outer.infoComment = "";
        this.outer.infoPath = this.item.path;
        Audioplayer_1600836223_397a335409.access$5100(this.outer);
        this.outer.showingTrackInfo = true;
        Audioplayer_1600836223_397a335409.access$5500(this.outer);
        this.outer.showDialog(2);
    }

    final Audioplayer_1600836223_397a335409 outer;
    final AudioItem item;
}
