package com.brirenex.lgudaraayuofln;

/**
 * Fills the player's track fields from the item and the fetched info, closing dialog 3 first and
 * showing dialog 2 last.
 */
final class Audioplayer_1600833262_743ce80b6f$17
    implements TrackInfoCallback
{

    final AudioplayerActivity this$0;
    final AudioItem val$item;

    Audioplayer_1600833262_743ce80b6f$17(AudioplayerActivity audioplayer_1600833262_743ce80b6f, AudioItem audioitem)
    {
        this$0 = audioplayer_1600833262_743ce80b6f;
        val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        this$0.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this$0);
        this$0.trackTitle = val$item.title;
        // Missing info leaves artist, album and genre as empty strings, never null.
        if(trackinfo != null)
        {
            this$0.trackArtist = trackinfo.artist;
            this$0.trackAlbum = trackinfo.album;
            this$0.trackGenre = trackinfo.genre;
        } else
        {
            this$0.trackArtist = "";
            this$0.trackAlbum = "";
            this$0.trackGenre = "";
        }
        this$0.trackComment = "";
        this$0.trackUrl = val$item.url;
        AudioplayerActivity.updateTrackInfo(this$0);
        // Set only after every track field is filled.
        this$0.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(this$0);
        this$0.showDialog(2);
    }
}
