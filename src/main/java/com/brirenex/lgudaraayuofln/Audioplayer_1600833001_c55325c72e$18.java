package com.brirenex.lgudaraayuofln;

/**
 * Shows the info dialog with only the item's title and location; artist, album, genre and comment
 * are left empty.
 */
final class Audioplayer_1600833001_c55325c72e$18 implements Runnable {

    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1600833001_c55325c72e$18(AudioplayerActivity audioplayer, AudioItem audioitem)
    {
        this$0 = audioplayer;
        val$item = audioitem;
    }

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this$0);
        AudioplayerActivity.prepareTrackInfoDialog(this$0);
        this$0.trackTitle = val$item.title;
        this$0.trackArtist = "";
        this$0.trackAlbum = "";
        this$0.trackGenre = "";
        this$0.trackComment = "";
        this$0.trackLocation = val$item.location;
        AudioplayerActivity.updateTrackInfo(this$0);
        this$0.showTrackInfo = true;
        this$0.showDialog(2);
    }
}
