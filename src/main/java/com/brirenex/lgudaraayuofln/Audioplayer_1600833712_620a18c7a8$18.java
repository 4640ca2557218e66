/*
 * Runnable that shows the track-info dialog without fetched info. It removes dialog 3 and ends
 * loading. It fills only the title and description from the item and blanks every other field,
 * then shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833712_620a18c7a8$18
    implements Runnable
{

    @Override
    public final void run()
    {
        player.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(player);
        AudioplayerActivity.prepareTrackInfoDialog(player);
        player.trackTitle = item.title;
        player.trackArtist = "";
        player.trackAlbum = "";
        player.trackYear = "";
        player.trackComment = "";
        player.trackDescription = item.description;
        AudioplayerActivity.updateTrackInfo(player);
        player.showTrackInfo = true;
        player.showDialog(2);
    }

    final AudioplayerActivity player;
    final AudioItem item;

    Audioplayer_1600833712_620a18c7a8$18(AudioplayerActivity player, AudioItem audioitem)
    {
        this.player = player;
        item = audioitem;
    }
}
