package com.brirenex.lgudaraayuofln;

/**
 * Fills the info fields from the lookup result and then shows dialog 2.
 */
final class AudioplayerActivity$17 implements TrackInfoCallback {

    final AudioplayerActivity outer;
    final AudioItem item;

    AudioplayerActivity$17(
            AudioplayerActivity activity, AudioItem item) {
        super();
        outer = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        outer.removeDialog(3);
        AudioplayerActivity.access$5300(outer);
        outer.infoTitle = item.title;
        // A null result still shows the dialog, with empty artist, album and genre.
        if (trackinfo != null) {
            outer.infoArtist = trackinfo.artist;
            outer.infoAlbum = trackinfo.album;
            outer.infoGenre = trackinfo.genre;
        } else {
            outer.infoArtist = "";
            outer.infoAlbum = "";
            outer.infoGenre = "";
        }
        // The comment is always cleared, since the track info carries none.
        outer.infoComment = "";
        outer.infoLocation = item.location;
        AudioplayerActivity.access$5100(outer);
        // The flag is set before showDialog.
        outer.showTrackInfo = true;
        AudioplayerActivity.access$5500(outer);
        outer.showDialog(2);
    }

}
