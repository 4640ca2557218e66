package com.brirenex.lgudaraayuofln;

/**
 * The metadata read from a track's file.
 */
public class TrackInfo {
  public String id = "";
  public String title = "";
  public String artist = "";
  public String album = "";
  public String genre = "";
  public String year = "";
  public String comment = "";
  public String description = "";
}
