package com.brirenex.lgudaraayuofln;

/**
 * Receives the info read for a track; null when the track has no readable info.
 */
public interface TrackInfoCallback {
  void onTrackInfo(TrackInfo trackInfo);
}
