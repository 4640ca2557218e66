package com.brirenex.lgudaraayuofln;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
final class NetworkUtil {
  private NetworkUtil() {
  }

  /**
   * True when the active network is connected. Callers pass no Context, so the application is
   * taken from ActivityThread.
   */
  static boolean isConnectionAvailable() {
    final Context context;
    try {
      context = (Context) Class.forName("android.app.ActivityThread")
              .getMethod("currentApplication").invoke(null);
    } catch (Exception e) {
      return false;
    }
    final ConnectivityManager manager = (ConnectivityManager) context
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = manager.getActiveNetworkInfo();
    return (info != null) && info.isConnected();
  }
}
