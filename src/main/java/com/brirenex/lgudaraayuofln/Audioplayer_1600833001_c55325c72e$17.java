package com.brirenex.lgudaraayuofln;

/**
 * Fills the activity's info fields from the item and the track info, then replaces dialog 3 with
 * dialog 2.
 */
final class Audioplayer_1600833001_c55325c72e$17 implements TrackInfoCallback {

    final Audioplayer_1600833001_c55325c72e this$0;
    final AudioItem val$item;

    Audioplayer_1600833001_c55325c72e$17(Audioplayer_1600833001_c55325c72e audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        Audioplayer_1600833001_c55325c72e.access$5300(this$0);
        this$0.infoTitle = val$item.title;
        // A null trackinfo still shows the dialog, with artist, album and genre empty.
        if(trackinfo != null)
        {
        	this$0.infoArtist = trackinfo.artist;
        	this$0.infoAlbum = trackinfo.album;
        	this$0.infoGenre = trackinfo.genre;
        } 
        else
        {
        	this$0.infoArtist = "";
        	this$0.infoAlbum = "";
        	this$0.infoGenre = "";
        }
        // infoComment is always empty here, whatever trackinfo holds.
        this$0.infoComment = "";
        this$0.infoLocation = val$item.location;
        Audioplayer_1600833001_c55325c72e.access$5100(this$0);
        this$0.showingInfo = true;
        Audioplayer_1600833001_c55325c72e.access$5500(this$0);
        this$0.showDialog(2);
    }
}
