package com.brirenex.lgudaraayuofln;

/**
 * Fills the track fields from the item alone, with artist, album, genre and comment empty, then
 * shows dialog 2. Here prepareTrackInfoDialog runs before the fields are filled.
 */
final class Audioplayer_1600833262_743ce80b6f$18
    implements Runnable
{

    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1600833262_743ce80b6f$18(AudioplayerActivity audioplayer_1600833262_743ce80b6f, AudioItem audioitem)
    {
        this$0 = audioplayer_1600833262_743ce80b6f;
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
        this$0.trackUrl = val$item.url;
        AudioplayerActivity.updateTrackInfo(this$0);
        this$0.showTrackInfo = true;
        this$0.showDialog(2);
    }
}
