package com.brirenex.lgudaraayuofln;

final class ShowTrackInfoRunnable implements Runnable {
	final Audioplayer_1600830540_bee0f9451c owner;
	final AudioItem item;

	ShowTrackInfoRunnable(Audioplayer_1600830540_bee0f9451c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void run() {
		// 3: track info loading dialog
		owner.removeDialog(3);
		// Shows only the item's own title and description; artist, album, year and comment stay
		// blank.
		Audioplayer_1600830540_bee0f9451c.clearTrackInfo(owner);
		// Unlike TrackInfoListener, playback is reset before the fields are filled.
		Audioplayer_1600830540_bee0f9451c.resetPlayback(owner);
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1600830540_bee0f9451c.applyTrackInfo(owner);
		owner.showingTrackInfo = true;
		// 2: track info dialog
		owner.showDialog(2);
	}
}
