package com.brirenex.lgudaraayuofln;

final class PlayerPrepareRunnable implements Runnable {
	final Audioplayer_1600832588_f756961973 owner;
	final AudioItem item;

	PlayerPrepareRunnable(Audioplayer_1600832588_f756961973 player, AudioItem audioItem) {
		this.owner = player;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		// Same sequence as PlayerLoadedCallback but with no track info, so only title and
		// description are filled.
		owner.removeDialog(3);
		owner.cancelTrackInfoTimeout();
		owner.clearTrackInfoRequest();
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoGenre = "";
		 owner.infoComment = "";
		 owner.infoDescription = item.description;
		 owner.updateTrackInfo();
		 owner.trackInfoShown = true;
		 owner.showDialog(2);
	}
}
