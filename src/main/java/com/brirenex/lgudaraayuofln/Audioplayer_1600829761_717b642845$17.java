/*
 * Fills the activity's track fields from the item and any fetched track info, then opens the track
 * info dialog. Title and URL always come from the item itself.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600829761_717b642845$17 implements TrackInfoCallback {
	final AudioplayerActivity outer;
	final AudioItem item;

	Audioplayer_1600829761_717b642845$17(
		AudioplayerActivity outer, AudioItem item) {
		super();
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		outer.removeDialog(3);
		AudioplayerActivity.finishTrackInfoLoading(outer);
		outer.trackTitle = item.title;
		// A null result still opens the dialog, with artist, album and year set to empty strings.
		if (trackInfo != null) {
			outer.trackArtist = trackInfo.artist;
			outer.trackAlbum = trackInfo.album;
			outer.trackYear = trackInfo.year;
		} else {
			outer.trackArtist = "";
			outer.trackAlbum = "";
			outer.trackYear = "";
		}
		outer.trackComment = "";
		outer.trackUrl = item.url;
		AudioplayerActivity.updateTrackInfo(outer);
		// showTrackInfo is set only after every info field has been assigned.
		outer.showTrackInfo = true;
		AudioplayerActivity.prepareTrackInfoDialog(outer);
		outer.showDialog(2);
	}
}
