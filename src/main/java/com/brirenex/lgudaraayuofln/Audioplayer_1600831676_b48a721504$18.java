/*
 * Fallback when no metadata is available: it shows dialog 2 with the item's title and file name
 * and leaves every other field blank.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831676_b48a721504$18 implements Runnable {

  Audioplayer_1600831676_b48a721504$18(AudioplayerActivity audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void run() {
    audioplayer.removeDialog(3);
    AudioplayerActivity.finishTrackInfoLoading(audioplayer);
    // Unlike the metadata callback, prepareTrackInfoDialog runs before the fields are filled here.
    AudioplayerActivity.prepareTrackInfoDialog(audioplayer);
    audioplayer.trackTitle = item.title;
    audioplayer.trackArtist = "";
    audioplayer.trackAlbum = "";
    audioplayer.trackGenre = "";
    audioplayer.trackComment = "";
    audioplayer.trackFileName = item.fileName;
    AudioplayerActivity.updateTrackInfo(audioplayer);
    audioplayer.showTrackInfo = true;
    audioplayer.showDialog(2);
  }

  final AudioItem item;
  final AudioplayerActivity audioplayer;
}
