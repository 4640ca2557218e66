package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831583_cb19897233$17 implements TrackInfoCallback {
	final AudioItem item;
	final Audioplayer_1600831583_cb19897233 owner;

	Audioplayer_1600831583_cb19897233$17(Audioplayer_1600831583_cb19897233 activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.owner.removeDialog(3);
		Audioplayer_1600831583_cb19897233.access$5300(this.owner);
		this.owner.infoTitle = this.item.title;
		// A null trackInfo leaves artist, album and genre empty rather than keeping values from an
		// earlier item.
		if (trackInfo != null) {
			this.owner.infoArtist = trackInfo.artist;
			this.owner.infoAlbum = trackInfo.album;
			this.owner.infoGenre = trackInfo.genre;
		}
		else
		{
			this.owner.infoArtist = "";
			this.owner.infoAlbum = "";
			this.owner.infoGenre = "";
		}
		// The comment is always cleared, and title and description always come from the item,
		// whatever trackInfo holds.
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1600831583_cb19897233.access$5100(this.owner);
		this.owner.trackInfoLoaded = true;
		Audioplayer_1600831583_cb19897233.access$5500(this.owner);
		// Every info field is overwritten before dialog 2 is shown, so nothing from a previous
		// item remains.
		this.owner.showDialog(2);
	}
}
