package com.brirenex.lgudaraayuofln;

/**
 * A track made ready to play: the uri to play it from, the cached file or the track's URL.
 */
public class TrackResult {
  public final String uri;

  public TrackResult(String uri) {
    this.uri = uri;
  }
}
