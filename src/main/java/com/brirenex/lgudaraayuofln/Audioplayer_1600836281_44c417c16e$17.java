package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836281_44c417c16e$17 implements TrackInfoCallback {
    final Audioplayer_1600836281_44c417c16e this$0;
    final com.brirenex.lgudaraayuofln.AudioItem val$item;

    Audioplayer_1600836281_44c417c16e$17(final Audioplayer_1600836281_44c417c16e this$0, final com.brirenex.lgudaraayuofln.AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is dismissed before dialog 2 is shown with the track details.
        this.this$0.removeDialog(3);
        Audioplayer_1600836281_44c417c16e.access$5300(this.this$0);
        this.this$0.infoItemTitle = this.val$item.title;
        if (trackInfo != null) {
            this.this$0.infoTrackTitle = trackInfo.title;
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
        }
        else {
            this.this$0.infoTrackTitle = "";
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
        }
        // Notes are always cleared, whether or not track info arrived.
        this.this$0.infoNotes = "";
        this.this$0.infoItemDescription = this.val$item.description;
        Audioplayer_1600836281_44c417c16e.access$5100(this.this$0);
        // Set before showDialog(2), so the dialog is built from completed fields.
        this.this$0.infoReady = true;
        Audioplayer_1600836281_44c417c16e.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
