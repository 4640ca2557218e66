package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833712_620a18c7a8$18
    implements Runnable
{

    @Override
    public final void run()
    {
        // This is the same dialog setup as the track-info callback, but with no track info.
        player.removeDialog(3);
        Audioplayer_1600833712_620a18c7a8.access$5300(player);
        Audioplayer_1600833712_620a18c7a8.access$5500(player);
        player.dialogTitle = item.title;
        // Artist, album, year and comment are blanked so values from an earlier track do not show.
        player.dialogArtist = "";
        player.dialogAlbum = "";
        player.dialogYear = "";
        player.dialogComment = "";
        player.dialogDescription = item.description;
        Audioplayer_1600833712_620a18c7a8.access$5100(player);
        player.showingTrackInfo = true;
        player.showDialog(2);
    }

    final Audioplayer_1600833712_620a18c7a8 player;
    final AudioItem item;

    Audioplayer_1600833712_620a18c7a8$18(Audioplayer_1600833712_620a18c7a8 audioplayer_1600833712_620a18c7a8, AudioItem audioitem)
    {
        player = audioplayer_1600833712_620a18c7a8;
        item = audioitem;
    }
}
