package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600836281_44c417c16e$18 implements Runnable {
    final Audioplayer_1600836281_44c417c16e this$0;
    final com.brirenex.lgudaraayuofln.AudioItem val$item;

    Audioplayer_1600836281_44c417c16e$18(final Audioplayer_1600836281_44c417c16e this$0, final com.brirenex.lgudaraayuofln.AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        // Fallback path: dialog 3 is closed and the info dialog is shown with only the item's own
        // title and description.
        this.this$0.removeDialog(3);
        Audioplayer_1600836281_44c417c16e.access$5300(this.this$0);
        Audioplayer_1600836281_44c417c16e.access$5500(this.this$0);
        this.this$0.infoItemTitle = this.val$item.title;
        // Track fields are blanked so nothing from an earlier item is shown.
        this.this$0.infoTrackTitle = "";
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoNotes = "";
        this.this$0.infoItemDescription = this.val$item.description;
        Audioplayer_1600836281_44c417c16e.access$5100(this.this$0);
        this.this$0.infoReady = true;
        this.this$0.showDialog(2);
    }
}
