/*
 * Handles the arrival of track info. It closes dialog 3, ends the activity's loading state, and
 * copies the item's artist and URL plus the info's title, album and id into the activity's track
 * fields. It then refreshes them, prepares the dialog and shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class TrackInfoDialogCallback
    implements TrackInfoCallback
{
    final AudioplayerActivity outer;
    final AudioItem item;
        TrackInfoDialogCallback(AudioplayerActivity audioplayer, AudioItem audioitem)
        {
    super();
    outer = audioplayer;
    item = audioitem;
        }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
    outer.removeDialog(3);
    AudioplayerActivity.finishTrackInfoLoading(outer);
    outer.trackArtist = item.artist;
    // Fall back to empty fields when no track info arrived.
    if (trackinfo != null)
    {
    outer.trackTitle = trackinfo.title;
    outer.trackAlbum = trackinfo.album;
    outer.trackId = trackinfo.id;
    }
    else
    {
    outer.trackTitle = "";
    outer.trackAlbum = "";
    outer.trackId = "";
    }
    // The comment field is cleared whether or not info arrived.
    outer.trackComment = "";
    outer.trackUrl = item.url;
    AudioplayerActivity.updateTrackInfo(outer);
    outer.showTrackInfo = true;
    AudioplayerActivity.prepareTrackInfoDialog(outer);
    outer.showDialog(2);
    }
}
