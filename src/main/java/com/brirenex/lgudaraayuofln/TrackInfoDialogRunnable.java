package com.brirenex.lgudaraayuofln;

/**
 * Sets the same fields as TrackInfoDialogCallback does with no track info, but access$5500 runs
 * before the fields are filled rather than after.
 */
final class TrackInfoDialogRunnable
    implements Runnable
{
    final AudioplayerActivity outer;

    final AudioItem item;
        TrackInfoDialogRunnable(AudioplayerActivity audioplayer, AudioItem audioitem)
        {
    super();
    outer = audioplayer;
    item = audioitem;
        }

    @Override
    public final void run()
    {
    outer.removeDialog(3);
    AudioplayerActivity.access$5300(outer);
    AudioplayerActivity.access$5500(outer);
    outer.trackArtist = item.artist;
    outer.trackTitle = "";
    outer.trackAlbum = "";
    outer.trackId = "";
    outer.trackComment = "";
    outer.trackUrl = item.url;
    AudioplayerActivity.access$5100(outer);
    outer.showTrackInfo = true;
    outer.showDialog(2);
    }
}
