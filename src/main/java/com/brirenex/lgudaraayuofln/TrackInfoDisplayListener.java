package com.brirenex.lgudaraayuofln;

final class TrackInfoDisplayListener implements TrackInfoCallback {
	final AudioplayerActivity owner;
	final AudioItem item;

	TrackInfoDisplayListener(AudioplayerActivity owner, AudioItem item) {
		this.owner = owner;
		this.item = item;
	}

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		// 3: track info loading dialog
		owner.removeDialog(3);
		// Same steps as ShowTrackInfoRunnable, but artist, album and year come from trackInfo when it is
		// present.
		AudioplayerActivity.finishTrackInfoLoading(owner);
		owner.trackTitle = item.title;
		if (trackInfo != null) {
			owner.trackArtist = trackInfo.artist;
			owner.trackAlbum = trackInfo.album;
			owner.trackYear = trackInfo.year;
		}
		else {
			// A null info still shows the dialog, with these fields blank.
			owner.trackArtist = "";
			owner.trackAlbum = "";
			owner.trackYear = "";
		}
		owner.trackComment = "";
		owner.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(owner);
		owner.showTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(owner);
		// 2: track info dialog
		owner.showDialog(2);
	}
}
