package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600829761_717b642845$17 implements TrackInfoCallback {
	final /* synthetic */ Audioplayer_1600829761_717b642845 outer;
	final /* synthetic */ AudioItem item;

	Audioplayer_1600829761_717b642845$17(
		Audioplayer_1600829761_717b642845 outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed before the info fields are filled and dialog 2 is shown.
		outer.removeDialog(3);
		Audioplayer_1600829761_717b642845.access$5300(outer);
		outer.infoTitle = item.title;
		// A null trackInfo still shows the info dialog, with only the title and url filled in.
		if (trackInfo != null) {
			outer.infoArtist = trackInfo.artist;
			outer.infoAlbum = trackInfo.album;
			outer.infoYear = trackInfo.year;
		} else {
			outer.infoArtist = "";
			outer.infoAlbum = "";
			outer.infoYear = "";
		}
		outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1600829761_717b642845.access$5100(outer);
		// infoReady is set only after every info field has been assigned.
		outer.infoReady = true;
		Audioplayer_1600829761_717b642845.access$5500(outer);
		outer.showDialog(2);
	}
}
