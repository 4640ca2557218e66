package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import trackhost.TrackHost;

/**
 * Starts the app as a device would, in Robolectric: the track host on this machine, the launcher
 * intent's activity, and the services it starts; then prints what the screen shows.
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1000dp")
public class StartApp {
  /** The port that the playlist's track URLs name on localhost. */
  public static final int TRACK_HOST_PORT = 8765;

  public static Activity launch(AndroidHost host) throws Exception {
    Application application = RuntimeEnvironment.getApplication();
    host.bindable(Class.forName("com.brirenex.lgudaraayuofln.AudioCacheService")
        .asSubclass(android.app.Service.class));
    Intent launcher = application.getPackageManager()
        .getLaunchIntentForPackage(application.getPackageName());
    Activity activity = Robolectric.buildActivity(
        Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
        .setup().get();
    host.runStartedServices();
    shadowOf(Looper.getMainLooper()).idle();
    return activity;
  }

  public static String screen(View view) {
    StringBuilder out = new StringBuilder();
    print(view, out);
    return out.toString();
  }

  private static void print(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof Button) {
      out.append("[").append(((Button) view).getText()).append("] ");
    } else if (view instanceof TextView) {
      out.append(((TextView) view).getText()).append(" | ");
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        if (group.getChildAt(i) instanceof ViewGroup) {
          out.append("\n");
        }
        print(group.getChildAt(i), out);
      }
    }
  }

  @Test
  public void start() throws Exception {
    try (TrackHost tracks = new TrackHost(TRACK_HOST_PORT, new File("stubs/trackhost/tracks"))) {
      Activity activity = launch(new AndroidHost());
      System.out.println("\n" + activity.getClass().getSimpleName() + " shows:\n"
          + screen(activity.findViewById(android.R.id.content)));
    }
  }
}
