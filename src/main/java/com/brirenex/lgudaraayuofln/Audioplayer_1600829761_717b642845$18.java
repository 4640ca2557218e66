package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600829761_717b642845$18 implements Runnable {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1600829761_717b642845$18(
		AudioplayerActivity outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Same steps as the track-info callback, but artist, album, year and comment are always
		// empty. prepareTrackInfoDialog runs before the fields are set.
		outer.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(outer);
		AudioplayerActivity.prepareTrackInfoDialog(outer);
		outer.trackTitle = item.title;
		outer.trackArtist = "";
		outer.trackAlbum = "";
		outer.trackYear = "";
		outer.trackComment = "";
		outer.trackUrl = item.url;
		AudioplayerActivity.updateTrackInfo(outer);
		outer.showTrackInfo = true;
		outer.showDialog(2);
	}
}
