package com.brirenex.lgudaraayuofln;

/**
 * Fallback that shows the info dialog with only the item's title and description. Unlike the
 * metadata path, the request is cleared before the fields are set.
 */
final class Audioplayer_1600838452_e60d89fab6$18 implements Runnable {

  @Override
  public final void run() {
    this$0.removeDialog(0x3);
    AudioplayerActivity.finishTrackInfoLoading(this$0);
    AudioplayerActivity.prepareTrackInfoDialog(this$0);
    this$0.trackTitle = item.title;
    this$0.trackArtist = "";
    this$0.trackAlbum = "";
    this$0.trackGenre = "";
    this$0.trackComment = "";
    this$0.trackDescription = item.description;
    AudioplayerActivity.updateTrackInfo(this$0);
    this$0.showTrackInfo = true;
    this$0.showDialog(0x2);
  }

  final AudioplayerActivity this$0;

  final AudioItem item;

  Audioplayer_1600838452_e60d89fab6$18(final AudioplayerActivity outer, AudioItem audioItem) {
    this$0 = outer;
    item = audioItem;
  }
}
