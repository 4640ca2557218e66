package com.brirenex.lgudaraayuofln;

/**
 * Fallback that shows the info dialog with only the item's title and description. Unlike the
 * metadata path, the request is cleared before the fields are set.
 */
final class Audioplayer_1600838452_e60d89fab6$18 implements Runnable {

  @Override
  public final void run() {
    this$0.removeDialog(0x3);
    Audioplayer_1600838452_e60d89fab6.dismissProgress(this$0);
    Audioplayer_1600838452_e60d89fab6.clearInfoRequest(this$0);
    this$0.infoTitle = item.title;
    this$0.infoArtist = "";
    this$0.infoAlbum = "";
    this$0.infoGenre = "";
    this$0.infoComment = "";
    this$0.infoDescription = item.description;
    Audioplayer_1600838452_e60d89fab6.updateInfoFields(this$0);
    this$0.infoAvailable = true;
    this$0.showDialog(0x2);
  }

  final Audioplayer_1600838452_e60d89fab6 this$0;

  final AudioItem item;

  Audioplayer_1600838452_e60d89fab6$18(final Audioplayer_1600838452_e60d89fab6 outer, AudioItem audioItem) {
    this$0 = outer;
    item = audioItem;
  }
}
