package com.brirenex.lgudaraayuofln;

final class PlayerLoadedCallback implements TrackInfoCallback {
	final Audioplayer_1600832588_f756961973 owner;
	final AudioItem item;

	PlayerLoadedCallback(Audioplayer_1600832588_f756961973 player, AudioItem audioItem) {
		this.owner = player;
		this.item = audioItem;
	}

	@Override
	public final void onLoaded(TrackInfo trackInfo) {
		// Info fields are set before updateTrackInfo and showDialog(2) read them. A null trackInfo
		// blanks artist, album and genre rather than keeping old values.
		owner.removeDialog(3);
		owner.cancelTrackInfoTimeout();
		owner.infoTitle = item.title;

		if (trackInfo != null) {
    		owner.infoArtist = trackInfo.artist;
    		owner.infoAlbum = trackInfo.album;
    		owner.infoGenre = trackInfo.genre;
		}
		else {
		    owner.infoArtist = "";
		    owner.infoAlbum = "";
		    owner.infoGenre = "";
		}
		owner.infoComment = "";
		owner.infoDescription = item.description;

		owner.updateTrackInfo();
		owner.trackInfoShown = true;
        owner.clearTrackInfoRequest();
		owner.showDialog(2);
	}
}
