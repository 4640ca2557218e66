package com.brirenex.lgudaraayuofln;

final class TrackInfoListener implements TrackInfoCallback {
	
	final Audioplayer_1600830488_dd245216ed owner;
	
	final AudioItem item;
	
	TrackInfoListener(Audioplayer_1600830488_dd245216ed owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		// Removes dialog 3 and fills every info field before infoReady is set and dialog 2 is
		// shown.
		owner.removeDialog(3);
		Audioplayer_1600830488_dd245216ed.finishTrackInfoLoading(owner);
		owner.infoTitle = item.title;
		// With no track info, artist, album and year are blank rather than left from an earlier
		// track.
		if (trackInfo != null) {
			owner.infoArtist = trackInfo.artist;
			owner.infoAlbum = trackInfo.album;
			owner.infoYear = trackInfo.year;
		} else {
			owner.infoArtist = "";
			owner.infoAlbum = "";
			owner.infoYear = "";
		}
		owner.infoComment = "";
		owner.infoFileName = item.fileName;
		Audioplayer_1600830488_dd245216ed.updateTrackInfo(owner);
		owner.infoReady = true;
		Audioplayer_1600830488_dd245216ed.prepareTrackInfoDialog(owner);
		owner.showDialog(2);
	}
	
}
