package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836281_44c417c16e$18 implements Runnable {
    final AudioplayerActivity this$0;
    final com.brirenex.lgudaraayuofln.AudioItem val$item;

    Audioplayer_1600836281_44c417c16e$18(final AudioplayerActivity this$0, final com.brirenex.lgudaraayuofln.AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        // Fallback path: dialog 3 is closed and the info dialog is shown with only the item's own
        // title and description.
        this.this$0.removeDialog(3);
        AudioplayerActivity.finishTrackInfoLoading(this.this$0);
        AudioplayerActivity.prepareTrackInfoDialog(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        // Track fields are blanked so nothing from an earlier item is shown.
        this.this$0.trackInfoTitle = "";
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackComment = "";
        this.this$0.trackDescription = this.val$item.description;
        AudioplayerActivity.updateTrackInfo(this.this$0);
        this.this$0.showTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
