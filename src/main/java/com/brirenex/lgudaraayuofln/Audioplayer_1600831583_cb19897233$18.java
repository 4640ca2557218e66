package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831583_cb19897233$18 implements Runnable {
	final AudioItem item;
	final Audioplayer_1600831583_cb19897233 owner;

	Audioplayer_1600831583_cb19897233$18(Audioplayer_1600831583_cb19897233 activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		// This path shows only the item's own title and description. All tag fields are empty.
		this.owner.removeDialog(3);
		Audioplayer_1600831583_cb19897233.access$5300(this.owner);
		Audioplayer_1600831583_cb19897233.access$5500(this.owner);
		this.owner.infoTitle = this.item.title;
		this.owner.infoArtist = "";
		this.owner.infoAlbum = "";
		this.owner.infoGenre = "";
		this.owner.infoComment = "";
		this.owner.infoDescription = this.item.description;
		Audioplayer_1600831583_cb19897233.access$5100(this.owner);
		this.owner.trackInfoLoaded = true;
		// trackInfoLoaded is set true even with no tag data, the same as in the callback path.
		this.owner.showDialog(2);
	}
}
