/*
 * Handles the track-info result for one AudioItem. It closes dialog 3 and ends the loading state,
 * then fills the activity's track fields from the item and the TrackInfo. Finally it refreshes the
 * display and shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600838452_e60d89fab6$17 implements TrackInfoCallback {

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    activity.removeDialog(3);
    AudioplayerActivity.finishTrackInfoLoading(activity);
    activity.trackTitle = item.title;
    // A null TrackInfo blanks artist, album and genre instead of leaving the previous track's
    // values; the comment field is cleared in both cases.
    if (trackInfo != null) {
      activity.trackArtist = trackInfo.artist;
      activity.trackAlbum = trackInfo.album;
      activity.trackGenre = trackInfo.genre;
    }
    else {
      activity.trackArtist = "";
      activity.trackAlbum = "";
      activity.trackGenre = "";
    }
    activity.trackComment = "";
    activity.trackDescription = item.description;
    AudioplayerActivity.updateTrackInfo(activity);
    // Marked available only after updateTrackInfo, and then the request is cleared before the
    // dialog is shown.
    activity.showTrackInfo = true;
    AudioplayerActivity.prepareTrackInfoDialog(activity);
    activity.showDialog(2);
  }

  final AudioplayerActivity activity;

  final AudioItem item;

  Audioplayer_1600838452_e60d89fab6$17(final AudioplayerActivity outer, AudioItem audioItem) {
    activity = outer;
    item = audioItem;
  }
}
