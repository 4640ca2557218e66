package com.brirenex.lgudaraayuofln;

/**
 * Sets the same fields as TrackInfoDialogCallback does with no track info, but prepareTrackInfoDialog runs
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
    AudioplayerActivity.finishTrackInfoLoading(outer);
    AudioplayerActivity.prepareTrackInfoDialog(outer);
    outer.trackArtist = item.artist;
    outer.trackTitle = "";
    outer.trackAlbum = "";
    outer.trackId = "";
    outer.trackComment = "";
    outer.trackUrl = item.url;
    AudioplayerActivity.updateTrackInfo(outer);
    outer.showTrackInfo = true;
    outer.showDialog(2);
    }
}
