package com.brirenex.lgudaraayuofln;

/**
 * Fills the activity's info fields from the item and the track info, then replaces dialog 3 with
 * dialog 2.
 */
final class Audioplayer_1600833001_c55325c72e$17 implements TrackInfoCallback {

    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1600833001_c55325c72e$17(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this$0);
        this$0.trackTitle = val$item.title;
        // A null trackinfo still shows the dialog, with artist, album and genre empty.
        if(trackinfo != null)
        {
        	this$0.trackArtist = trackinfo.artist;
        	this$0.trackAlbum = trackinfo.album;
        	this$0.trackGenre = trackinfo.genre;
        } 
        else
        {
        	this$0.trackArtist = "";
        	this$0.trackAlbum = "";
        	this$0.trackGenre = "";
        }
        // infoComment is always empty here, whatever trackinfo holds.
        this$0.trackComment = "";
        this$0.trackLocation = val$item.location;
        AudioplayerActivity.updateTrackInfo(this$0);
        this$0.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(this$0);
        this$0.showDialog(2);
    }
}
