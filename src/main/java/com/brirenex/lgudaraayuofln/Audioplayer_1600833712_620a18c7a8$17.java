package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833712_620a18c7a8$17
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before dialog 2 is shown below.
        player.removeDialog(3);
        Audioplayer_1600833712_620a18c7a8.access$5300(player);
        player.dialogTitle = item.title;
        // A null result blanks artist, album and year, so values left from an earlier track are
        // not shown.
        if(trackinfo != null)
        {
            player.dialogArtist = trackinfo.artist;
            player.dialogAlbum = trackinfo.album;
            player.dialogYear = trackinfo.year;
        } else
        {
            player.dialogArtist = "";
            player.dialogAlbum = "";
            player.dialogYear = "";
        }
        // The comment is always empty, even when track info exists.
        player.dialogComment = "";
        player.dialogDescription = item.description;
        Audioplayer_1600833712_620a18c7a8.access$5100(player);
        player.showingTrackInfo = true;
        Audioplayer_1600833712_620a18c7a8.access$5500(player);
        player.showDialog(2);
    }

    final Audioplayer_1600833712_620a18c7a8 player;
    final AudioItem item;

    Audioplayer_1600833712_620a18c7a8$17(Audioplayer_1600833712_620a18c7a8 audioplayer_1600833712_620a18c7a8, AudioItem audioitem)
    {
        player = audioplayer_1600833712_620a18c7a8;
        item = audioitem;
    }
}
