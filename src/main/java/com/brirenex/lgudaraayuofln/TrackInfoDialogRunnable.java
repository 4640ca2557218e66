package com.brirenex.lgudaraayuofln;

/**
 * Sets the same fields as TrackInfoDialogCallback does with no track info, but access$5500 runs
 * before the fields are filled rather than after.
 */
final class TrackInfoDialogRunnable
    implements Runnable
{
    final Audioplayer_1600833373_f2cfe4dd1b outer;

    final AudioItem item;
        TrackInfoDialogRunnable(Audioplayer_1600833373_f2cfe4dd1b audioplayer, AudioItem audioitem)
        {
    super();
    outer = audioplayer;
    item = audioitem;
        }

    @Override
    public final void run()
    {
    outer.removeDialog(3);
    Audioplayer_1600833373_f2cfe4dd1b.access$5300(outer);
    Audioplayer_1600833373_f2cfe4dd1b.access$5500(outer);
    outer.cur_track_artist = item.artist;
    outer.cur_track_title = "";
    outer.cur_track_album = "";
    outer.cur_track_id = "";
    outer.cur_track_extra = "";
    outer.cur_track_url = item.url;
    Audioplayer_1600833373_f2cfe4dd1b.access$5100(outer);
    outer.cur_track_info_available = true;
    outer.showDialog(2);
    }
}
