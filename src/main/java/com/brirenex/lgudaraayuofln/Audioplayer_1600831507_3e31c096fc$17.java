package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831507_3e31c096fc$17 implements TrackInfoCallback {
	final /* synthetic */ AudioplayerActivity this$0;
	final /* synthetic */ AudioItem val$item;

	Audioplayer_1600831507_3e31c096fc$17(AudioplayerActivity outer, AudioItem item) {
		this.this$0 = outer;
		this.val$item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed and finishTrackInfoLoading runs before any info field is set.
		this.this$0.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this.this$0);
		this.this$0.trackTitle = this.val$item.title;
		// A null info still shows the dialog, with empty artist, album and comment.
		if (info != null) {
			this.this$0.trackArtist = info.artist;
			this.this$0.trackAlbum = info.album;
			this.this$0.trackComment = info.comment;
		} else {
			this.this$0.trackArtist = "";
			this.this$0.trackAlbum = "";
			this.this$0.trackComment = "";
		}
		// Details are always cleared, whatever the info holds.
		this.this$0.trackDetails = "";
		this.this$0.trackPath = this.val$item.path;
		// All fields are filled before updateTrackInfo, trackInfoShown, prepareTrackInfoDialog and showDialog(2),
		// so those run on the new values.
		AudioplayerActivity.updateTrackInfo(this.this$0);
		this.this$0.showTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(this.this$0);
		this.this$0.showDialog(2);
	}
}
