package com.brirenex.lgudaraayuofln;

/**
 * Fills the info fields from trackInfo, or with empty strings when it is null. Title and
 * description always come from the AudioItem, and the comment is always cleared.
 */
final class Audioplayer_1600838452_e60d89fab6$17 implements TrackInfoCallback {

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this$0.removeDialog(0x3);
    AudioplayerActivity.finishTrackInfoLoading(this$0);
    this$0.trackTitle = item.title;
    if (trackInfo != null) {
      this$0.trackArtist = trackInfo.artist;
      this$0.trackAlbum = trackInfo.album;
      this$0.trackGenre = trackInfo.genre;
    }
    else {
      this$0.trackArtist = "";
      this$0.trackAlbum = "";
      this$0.trackGenre = "";
    }
    this$0.trackComment = "";
    this$0.trackDescription = item.description;
    AudioplayerActivity.updateTrackInfo(this$0);
    // Marked available only after updateInfoFields, and then the request is cleared before the
    // dialog is shown.
    this$0.showTrackInfo = true;
    AudioplayerActivity.prepareTrackInfoDialog(this$0);
    this$0.showDialog(0x2);
  }

  final AudioplayerActivity this$0;

  final AudioItem item;

  Audioplayer_1600838452_e60d89fab6$17(final AudioplayerActivity outer, AudioItem audioItem) {
    this$0 = outer;
    item = audioItem;
  }
}
