package com.brirenex.lgudaraayuofln;

/**
 * Shows the info dialog with only the item's title and location; artist, album, genre and comment
 * are left empty.
 */
final class Audioplayer_1600833001_c55325c72e$18 implements Runnable {

    final Audioplayer_1600833001_c55325c72e this$0;
    final AudioItem val$item;

    Audioplayer_1600833001_c55325c72e$18(Audioplayer_1600833001_c55325c72e audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1600833001_c55325c72e.access$5300(this$0);
        Audioplayer_1600833001_c55325c72e.access$5500(this$0);
        this$0.infoTitle = val$item.title;
        this$0.infoArtist = "";
        this$0.infoAlbum = "";
        this$0.infoGenre = "";
        this$0.infoComment = "";
        this$0.infoLocation = val$item.location;
        Audioplayer_1600833001_c55325c72e.access$5100(this$0);
        this$0.showingInfo = true;
        this$0.showDialog(2);
    }
}
