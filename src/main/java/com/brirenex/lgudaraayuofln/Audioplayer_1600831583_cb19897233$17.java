/*
 * Fills the activity's track fields when track info arrives and then shows dialog 2. It first
 * removes dialog 3 and finishes loading. Artist, album and genre come from trackInfo, or are blank
 * when it is null; the comment is always blank, and the title and description come from the item.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831583_cb19897233$17 implements TrackInfoCallback {
	final AudioItem item;
	final AudioplayerActivity owner;

	Audioplayer_1600831583_cb19897233$17(AudioplayerActivity activity, AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		this.owner.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(this.owner);
		this.owner.trackTitle = this.item.title;
		if (trackInfo != null) {
			this.owner.trackArtist = trackInfo.artist;
			this.owner.trackAlbum = trackInfo.album;
			this.owner.trackGenre = trackInfo.genre;
		}
		else
		{
			this.owner.trackArtist = "";
			this.owner.trackAlbum = "";
			this.owner.trackGenre = "";
		}
		this.owner.trackComment = "";
		this.owner.trackDescription = this.item.description;
		AudioplayerActivity.updateTrackInfo(this.owner);
		this.owner.showTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(this.owner);
		this.owner.showDialog(2);
	}
}
