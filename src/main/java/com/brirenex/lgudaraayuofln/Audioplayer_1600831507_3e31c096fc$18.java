package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831507_3e31c096fc$18 implements Runnable {
	final /* synthetic */ AudioplayerActivity this$0;
	final /* synthetic */ AudioItem val$item;

	Audioplayer_1600831507_3e31c096fc$18(AudioplayerActivity outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void run() {
		// Same result as a null track info, except that prepareTrackInfoDialog runs here before the fields
		// are filled.
		this.this$0.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this.this$0);
		AudioplayerActivity.prepareTrackInfoDialog(this.this$0);
		// Only title and path come from the item. Every other field is emptied.
		this.this$0.trackTitle = this.val$item.title;
		this.this$0.trackArtist = "";
		this.this$0.trackAlbum = "";
		this.this$0.trackComment = "";
		this.this$0.trackDetails = "";
		this.this$0.trackPath = this.val$item.path;
		AudioplayerActivity.updateTrackInfo(this.this$0);
		this.this$0.showTrackInfo = true;
		this.this$0.showDialog(2);
	}
}
