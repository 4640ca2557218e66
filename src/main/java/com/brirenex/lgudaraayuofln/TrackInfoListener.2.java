package com.brirenex.lgudaraayuofln;

final class TrackInfoListener implements TrackInfoCallback {
	final Audioplayer_1600830540_bee0f9451c owner;
	final AudioItem item;

	TrackInfoListener(Audioplayer_1600830540_bee0f9451c owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo i) {
		// 3: track info loading dialog
		owner.removeDialog(3);
		// Same steps as ShowTrackInfoRunnable, but artist, album and year come from i when it is
		// present.
		Audioplayer_1600830540_bee0f9451c.clearTrackInfo(owner);
		owner.infoTitle = item.title;
		if (i != null) {
			owner.infoArtist = i.artist;
			owner.infoAlbum = i.album;
			owner.infoYear = i.year;
		}
		else {
			// A null info still shows the dialog, with these fields blank.
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;
		Audioplayer_1600830540_bee0f9451c.applyTrackInfo(owner);
		owner.showingTrackInfo = true;
		Audioplayer_1600830540_bee0f9451c.resetPlayback(owner);
		// 2: track info dialog
		owner.showDialog(2);
	}
}
