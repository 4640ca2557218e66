package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600829761_717b642845$18 implements Runnable {
	final /* synthetic */ Audioplayer_1600829761_717b642845 outer;
	final /* synthetic */ AudioItem item;

	Audioplayer_1600829761_717b642845$18(
		Audioplayer_1600829761_717b642845 outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Same steps as the track-info callback, but artist, album, year and comment are always
		// empty. access$5500 runs before the fields are set.
		outer.removeDialog(3);
		Audioplayer_1600829761_717b642845.access$5300(outer);
		Audioplayer_1600829761_717b642845.access$5500(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoYear = "";
		outer.infoComment = "";
		outer.infoUrl = item.url;
		Audioplayer_1600829761_717b642845.access$5100(outer);
		outer.infoReady = true;
		outer.showDialog(2);
	}
}
