package com.brirenex.lgudaraayuofln;

/**
 * Callbacks of the player's track lookups.
 */
public final class AudioCallbacks {
  private AudioCallbacks() {
  }

  /**
   * Receives a track made ready to play, or an error message with its code.
   */
  public interface ResultCallback {
    void onResult(TrackResult trackResult);

    void onError(String message, int errorCode);
  }
}
