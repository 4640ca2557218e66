/*
 * A track-info callback that closes dialog 3, fills the activity's track fields from the item and
 * the returned TrackInfo, and then prepares and shows dialog 2. A null TrackInfo blanks the
 * artist, album and genre, so values from an earlier track are not left behind.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600833426_45bc369b7e$17	implements TrackInfoCallback {
	final AudioplayerActivity activity;
	final AudioItem item;


	Audioplayer_1600833426_45bc369b7e$17(
			final AudioplayerActivity activity,
			final AudioItem audioItem) {
		this.activity = activity;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		activity.removeDialog(3);

		AudioplayerActivity.finishTrackInfoLoading(activity);

		activity.trackTitle = item.title;
		if (trackInfo != null) {
			activity.trackArtist = trackInfo.artist;
			activity.trackAlbum = trackInfo.album;
			activity.trackGenre = trackInfo.genre;
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackGenre = "";
		}
		// Always blanked, because TrackInfo is not read for a comment here.
		activity.trackComment = "";
		activity.trackDescription = item.description;
		AudioplayerActivity.updateTrackInfo(activity);
		// Set before prepareTrackInfoDialog and showDialog(2) run.
		activity.showTrackInfo = true;

		AudioplayerActivity.prepareTrackInfoDialog(activity);
		activity.showDialog(2);
	}
}
