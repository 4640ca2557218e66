package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836281_44c417c16e$17 implements TrackInfoCallback {
    final AudioplayerActivity this$0;
    final com.brirenex.lgudaraayuofln.AudioItem val$item;

    Audioplayer_1600836281_44c417c16e$17(final AudioplayerActivity this$0, final com.brirenex.lgudaraayuofln.AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is dismissed before dialog 2 is shown with the track details.
        this.this$0.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.trackInfoTitle = trackInfo.title;
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
        }
        else {
            this.this$0.trackInfoTitle = "";
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
        }
        // Notes are always cleared, whether or not track info arrived.
        this.this$0.trackComment = "";
        this.this$0.trackDescription = this.val$item.description;
        AudioplayerActivity.updateTrackInfo(this.this$0);
        // Set before showDialog(2), so the dialog is built from completed fields.
        this.this$0.showTrackInfo = true;
        AudioplayerActivity.prepareTrackInfoDialog(this.this$0);
        this.this$0.showDialog(2);
    }
}
