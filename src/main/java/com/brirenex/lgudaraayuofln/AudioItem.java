package com.brirenex.lgudaraayuofln;

import java.io.Serializable;

/**
 * One track of a playlist.
 */
public class AudioItem implements Serializable {
  private static final long serialVersionUID = 1L;

  public String title = "";
  public String description = "";
  public String artist = "";
  /** The track's URL on its host. */
  public String url = "";
  /** The track's type, from the playlist's track types. */
  public String type = "";
  /** The local path of the cached file, "" when not cached. */
  public String path = "";
  /** The cached file's name. */
  public String fileName = "";
  /** Where the track plays from: the cached path when there is one, else the URL. */
  public String location = "";
}
