package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831507_3e31c096fc$17 implements TrackInfoCallback {
	final /* synthetic */ Audioplayer_1600831507_3e31c096fc this$0;
	final /* synthetic */ AudioItem val$item;

	Audioplayer_1600831507_3e31c096fc$17(Audioplayer_1600831507_3e31c096fc outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed and access$5300 runs before any info field is set.
		this.this$0.removeDialog(3);
		Audioplayer_1600831507_3e31c096fc.access$5300(this.this$0);
		this.this$0.infoTitle = this.val$item.title;
		// A null info still shows the dialog, with empty artist, album and comment.
		if (info != null) {
			this.this$0.infoArtist = info.artist;
			this.this$0.infoAlbum = info.album;
			this.this$0.infoComment = info.comment;
		} else {
			this.this$0.infoArtist = "";
			this.this$0.infoAlbum = "";
			this.this$0.infoComment = "";
		}
		// Details are always cleared, whatever the info holds.
		this.this$0.infoDetails = "";
		this.this$0.infoPath = this.val$item.path;
		// All fields are filled before access$5100, trackInfoShown, access$5500 and showDialog(2),
		// so those run on the new values.
		Audioplayer_1600831507_3e31c096fc.access$5100(this.this$0);
		this.this$0.trackInfoShown = true;
		Audioplayer_1600831507_3e31c096fc.access$5500(this.this$0);
		this.this$0.showDialog(2);
	}
}
