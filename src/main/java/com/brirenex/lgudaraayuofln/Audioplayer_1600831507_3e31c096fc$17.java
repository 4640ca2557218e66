package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831507_3e31c096fc$17 implements TrackInfoCallback {
	final AudioplayerActivity activity;
	final AudioItem item;

	Audioplayer_1600831507_3e31c096fc$17(AudioplayerActivity outer, AudioItem item) {
		this.activity = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// Dialog 3 is removed and finishTrackInfoLoading runs before any info field is set.
		this.activity.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this.activity);
		this.activity.trackTitle = this.item.title;
		// A null info still shows the dialog, with empty artist, album and comment.
		if (info != null) {
			this.activity.trackArtist = info.artist;
			this.activity.trackAlbum = info.album;
			this.activity.trackComment = info.comment;
		} else {
			this.activity.trackArtist = "";
			this.activity.trackAlbum = "";
			this.activity.trackComment = "";
		}
		// Details are always cleared, whatever the info holds.
		this.activity.trackDetails = "";
		this.activity.trackPath = this.item.path;
		// All fields are filled before updateTrackInfo, showTrackInfo, prepareTrackInfoDialog and showDialog(2),
		// so those run on the new values.
		AudioplayerActivity.updateTrackInfo(this.activity);
		this.activity.showTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(this.activity);
		this.activity.showDialog(2);
	}
}
