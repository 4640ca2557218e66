package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833426_45bc369b7e$18 implements Runnable {
	final AudioplayerActivity activity;
	final AudioItem item;


	Audioplayer_1600833426_45bc369b7e$18(
			final AudioplayerActivity activity,
			final AudioItem audioItem) {

		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void run() {
		// This is the path without track info: only the item's title and description are kept.
		// Unlike the TrackInfoCallback path, prepareTrackInfoDialog runs before the fields are filled.
		activity.removeDialog(3);

		AudioplayerActivity.finishTrackInfoLoading(activity);

		AudioplayerActivity.prepareTrackInfoDialog(activity);

		activity.trackTitle = item.title;
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackGenre = "";
		activity.trackComment = "";
		activity.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(activity);
		activity.showTrackInfo = true;
		activity.showDialog(2);		}
}
