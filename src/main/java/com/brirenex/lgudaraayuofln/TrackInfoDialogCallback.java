package com.brirenex.lgudaraayuofln;

/**
 * Fills the outer player's cur_track_* fields for one item, then removes dialog 3 and shows dialog
 * 2.
 */
final class TrackInfoDialogCallback
    implements TrackInfoCallback
{
    final Audioplayer_1600833373_f2cfe4dd1b outer;
    final AudioItem item;
        TrackInfoDialogCallback(Audioplayer_1600833373_f2cfe4dd1b audioplayer, AudioItem audioitem)
        {
    super();
    outer = audioplayer;
    item = audioitem;
        }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    outer.removeDialog(3);
    Audioplayer_1600833373_f2cfe4dd1b.access$5300(outer);
    // Artist and URL always come from the item. trackinfo supplies only title, album and id.
    outer.cur_track_artist = item.artist;
    // Fall back to empty fields when no track info arrived.
    if (trackinfo != null)
    {
    outer.cur_track_title = trackinfo.title;
    outer.cur_track_album = trackinfo.album;
    outer.cur_track_id = trackinfo.id;
    }
    else
    {
    outer.cur_track_title = "";
    outer.cur_track_album = "";
    outer.cur_track_id = "";
    }
    outer.cur_track_extra = "";
    outer.cur_track_url = item.url;
    Audioplayer_1600833373_f2cfe4dd1b.access$5100(outer);
    // Set to true even when trackinfo was null, so the dialog shows with empty fields.
    outer.cur_track_info_available = true;
    Audioplayer_1600833373_f2cfe4dd1b.access$5500(outer);
    outer.showDialog(2);
    }
}
