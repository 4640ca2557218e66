package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831507_3e31c096fc$18 implements Runnable {
	final /* synthetic */ Audioplayer_1600831507_3e31c096fc this$0;
	final /* synthetic */ AudioItem val$item;

	Audioplayer_1600831507_3e31c096fc$18(Audioplayer_1600831507_3e31c096fc outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void run() {
		// Same result as a null track info, except that access$5500 runs here before the fields
		// are filled.
		this.this$0.removeDialog(3);
		Audioplayer_1600831507_3e31c096fc.access$5300(this.this$0);
		Audioplayer_1600831507_3e31c096fc.access$5500(this.this$0);
		// Only title and path come from the item. Every other field is emptied.
		this.this$0.infoTitle = this.val$item.title;
		this.this$0.infoArtist = "";
		this.this$0.infoAlbum = "";
		this.this$0.infoComment = "";
		this.this$0.infoDetails = "";
		this.this$0.infoPath = this.val$item.path;
		Audioplayer_1600831507_3e31c096fc.access$5100(this.this$0);
		this.this$0.trackInfoShown = true;
		this.this$0.showDialog(2);
	}
}
