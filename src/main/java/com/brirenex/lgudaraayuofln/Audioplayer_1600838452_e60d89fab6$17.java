package com.brirenex.lgudaraayuofln;

/**
 * Fills the info fields from trackInfo, or with empty strings when it is null. Title and
 * description always come from the AudioItem, and the comment is always cleared.
 */
final class Audioplayer_1600838452_e60d89fab6$17 implements TrackInfoCallback {

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this$0.removeDialog(0x3);
    Audioplayer_1600838452_e60d89fab6.dismissProgress(this$0);
    this$0.infoTitle = item.title;
    if (trackInfo != null) {
      this$0.infoArtist = trackInfo.artist;
      this$0.infoAlbum = trackInfo.album;
      this$0.infoGenre = trackInfo.genre;
    }
    else {
      this$0.infoArtist = "";
      this$0.infoAlbum = "";
      this$0.infoGenre = "";
    }
    this$0.infoComment = "";
    this$0.infoDescription = item.description;
    Audioplayer_1600838452_e60d89fab6.updateInfoFields(this$0);
    // Marked available only after updateInfoFields, and then the request is cleared before the
    // dialog is shown.
    this$0.infoAvailable = true;
    Audioplayer_1600838452_e60d89fab6.clearInfoRequest(this$0);
    this$0.showDialog(0x2);
  }

  final Audioplayer_1600838452_e60d89fab6 this$0;

  final AudioItem item;

  Audioplayer_1600838452_e60d89fab6$17(final Audioplayer_1600838452_e60d89fab6 outer, AudioItem audioItem) {
    this$0 = outer;
    item = audioItem;
  }
}
