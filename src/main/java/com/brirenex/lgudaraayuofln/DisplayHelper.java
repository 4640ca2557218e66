package com.brirenex.lgudaraayuofln;

import android.content.Context;

/**
 * Display settings read from resources.
 */
public final class DisplayHelper {
  private DisplayHelper() {
  }

  public static boolean isAdaptiveLayout(Context context) {
    return context.getResources().getBoolean(R.bool.adaptive_layout);
  }

  /**
   * The width, in pixels, that the default span count divides into columns.
   */
  public static int getReferenceWidth(Context context) {
    return context.getResources().getInteger(R.integer.reference_width);
  }
}
