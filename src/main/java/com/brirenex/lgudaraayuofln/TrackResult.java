package com.brirenex.lgudaraayuofln;

/**
 * A track made ready to play: the uri to play it from, the cached file or the track's URL.
 */
public class TrackResult {
  public final String uri;
  public final boolean cached;

  public TrackResult(String uri, boolean cached) {
    this.uri = uri;
    this.cached = cached;
  }
}
