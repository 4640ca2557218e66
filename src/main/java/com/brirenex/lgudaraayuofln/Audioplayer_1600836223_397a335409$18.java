package com.brirenex.lgudaraayuofln;

/**
 * Fallback that shows only the item's title and path. It clears the other fields so no earlier
 * values remain, and removes dialog 3 before showing dialog 2.
 */
final class Audioplayer_1600836223_397a335409$18 implements Runnable
{
    Audioplayer_1600836223_397a335409$18( final Audioplayer_1600836223_397a335409 this$0, final AudioItem item )
    {
        this.outer = this$0;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Audioplayer_1600836223_397a335409.access$5300(this.outer);
        Audioplayer_1600836223_397a335409.access$5500(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoAlbum = "";
        this.outer.infoArtist = "";
        this.outer.infoYear = "";
        this.outer.infoComment = "";
        this.outer.infoPath = this.item.path;
        Audioplayer_1600836223_397a335409.access$5100(this.outer);
        this.outer.showingTrackInfo = true;
        this.outer.showDialog(2);
    }

    final Audioplayer_1600836223_397a335409 outer;
    final AudioItem item;
}
