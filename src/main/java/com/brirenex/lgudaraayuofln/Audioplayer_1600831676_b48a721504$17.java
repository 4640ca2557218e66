/*
 * Fills the track details after metadata is fetched for one item. It closes dialog 3, ends the
 * loading state, copies the fields, leaving them blank when no metadata came back, updates the
 * view and then shows dialog 2.
 */
package com.brirenex.lgudaraayuofln;

final class Audioplayer_1600831676_b48a721504$17 implements TrackInfoCallback {

  Audioplayer_1600831676_b48a721504$17(AudioplayerActivity audioplayer, AudioItem item) {
    this.audioplayer = audioplayer;
    this.item = item;
  }

  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    audioplayer.removeDialog(3);
    AudioplayerActivity.finishTrackInfoLoading(audioplayer);
    audioplayer.trackTitle = item.title;
    // Only artist, album and genre come from the metadata; the title and file name always come
    // from the item.
    if (trackInfo != null) {
      audioplayer.trackArtist = trackInfo.artist;
      audioplayer.trackAlbum = trackInfo.album;
      audioplayer.trackGenre = trackInfo.genre;  
    }

    else {
      audioplayer.trackArtist = "";
      audioplayer.trackAlbum = "";
      audioplayer.trackGenre = "";
    }

    // The comment is always cleared, because the metadata gives no value for it.
    audioplayer.trackComment = "";
    audioplayer.trackFileName = item.fileName;
    AudioplayerActivity.updateTrackInfo(audioplayer);
    audioplayer.showTrackInfo = true;
    AudioplayerActivity.prepareTrackInfoDialog(audioplayer);
    audioplayer.showDialog(2);
  }

  final AudioItem item;
  final AudioplayerActivity audioplayer;
}
