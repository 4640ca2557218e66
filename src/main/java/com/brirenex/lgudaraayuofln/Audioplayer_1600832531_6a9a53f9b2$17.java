/*
 * When track info arrives, this removes dialog 3 and copies the item's title and path, plus the
 * artist, album and genre from the result, into the activity. It then prepares and shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600832531_6a9a53f9b2$17 implements TrackInfoCallback {
    final AudioplayerActivity outer;
    final AudioItem item;

    Audioplayer_1600832531_6a9a53f9b2$17(AudioplayerActivity activity, AudioItem audioItem) {
        this.outer = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        outer.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(outer);
        outer.trackTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and genre left blank.
        if (trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.trackPath = this.item.path;
        AudioplayerActivity.updateTrackInfo(outer);
        outer.showTrackInfo = true;
        // Here the dialog is prepared after the fields are filled and updateTrackInfo has run.
        AudioplayerActivity.prepareTrackInfoDialog(outer);
        outer.showDialog(2);
    }
}
