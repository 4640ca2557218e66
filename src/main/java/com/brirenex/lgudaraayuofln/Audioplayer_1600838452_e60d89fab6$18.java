/*
 * Shows dialog 2 for one AudioItem without fetched details: it closes dialog 3 and ends loading.
 * Unlike the callback path, it prepares the dialog before the fields are set. Only the title and
 * description come from the item; the rest are blanked.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600838452_e60d89fab6$18 implements Runnable {

  @Override
  public final void run() {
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
    activity.showDialog(2);
  }

  final AudioplayerActivity activity;

  final AudioItem item;

  Audioplayer_1600838452_e60d89fab6$18(final AudioplayerActivity outer, AudioItem audioItem) {
    activity = outer;
    item = audioItem;
  }
}
