/*
 * Fills the activity's track-info fields when track info arrives, then shows dialog 2. It removes
 * dialog 3 and ends track-info loading first. The title and description come from the captured
 * item, and artist, album and year come from the info.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833712_620a18c7a8$17
    implements TrackInfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(player);
        player.trackTitle = item.title;
        // A null result blanks artist, album and year, so values from an earlier track never
        // remain.
        if(trackinfo != null)
        {
            player.trackArtist = trackinfo.artist;
            player.trackAlbum = trackinfo.album;
            player.trackYear = trackinfo.year;
        } else
        {
            player.trackArtist = "";
            player.trackAlbum = "";
            player.trackYear = "";
        }
        // The comment is cleared on every call, whatever the info holds.
        player.trackComment = "";
        player.trackDescription = item.description;
        AudioplayerActivity.updateTrackInfo(player);
        player.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(player);
        player.showDialog(2);
    }

    final AudioplayerActivity player;
    final AudioItem item;

    Audioplayer_1600833712_620a18c7a8$17(AudioplayerActivity player, AudioItem audioitem)
    {
        this.player = player;
        item = audioitem;
    }
}
