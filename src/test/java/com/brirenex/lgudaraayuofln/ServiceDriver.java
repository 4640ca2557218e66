package com.brirenex.lgudaraayuofln;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the system's part for the services the cache starts: Robolectric runs none by itself.
 */
final class ServiceDriver {
  static final String EXTRA = "com.brirenex.lgudaraayuofln.extra.";
  static final String CACHE = "com.brirenex.lgudaraayuofln.AudioCache.";
  private static String tmpdir;
  private static final List<ServiceController<AudioCacheService>> services = new ArrayList<>();
  private static final List<BroadcastReceiver> receivers = new ArrayList<>();

  private ServiceDriver() {
  }

  static Application app() {
    return RuntimeEnvironment.getApplication();
  }

  /**
   * Android points java.io.tmpdir at the app's cache directory, where the map keeps its files;
   * tasks run their background part at once.
   */
  static void setUp() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    tmpdir = System.setProperty("java.io.tmpdir", app().getCacheDir().getAbsolutePath());
  }

  /**
   * The broadcast manager and the cache registry outlive a test: ends what the test left there.
   */
  static void tearDown() {
    for(ServiceController<AudioCacheService> service : services) {
      service.destroy();
    }
    services.clear();
    for(BroadcastReceiver receiver : receivers) {
      LocalBroadcastManager.getInstance(app()).unregisterReceiver(receiver);
    }
    receivers.clear();
    ReflectionHelpers.setStaticField(AudioCacheService.class, "cacheMaps", null);
    System.setProperty("java.io.tmpdir", tmpdir);
  }

  /**
   * A new AudioCacheService, as a bound client gets it through its LocalBinder.
   */
  @SuppressWarnings("unchecked")
  static AudioCacheService bind() {
    ServiceController<AudioCacheService> controller =
        Robolectric.buildService(AudioCacheService.class).create();
    services.add(controller);
    return ((LocalBinder<AudioCacheService>) controller.get().onBind(new Intent())).getService();
  }

  static Intent cacheIntent(String action) {
    return new Intent(CACHE + "action." + action);
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static Intent nextStarted() {
    return shadowOf(app()).getNextStartedService();
  }

  /**
   * Runs the started IntentServices' work in start order, each on a new instance, and delivers
   * their broadcasts, until no service is left to run.
   */
  static void runStarted() throws Exception {
    for(Intent intent = nextStarted(); intent != null; intent = nextStarted()) {
      run(intent);
      idle();
    }
  }

  static void run(Intent intent) throws Exception {
    Class<?> type = Class.forName(intent.getComponent().getClassName());
    Object service = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent)
        .create().get();
    Method work = type.getDeclaredMethod("onHandleIntent", Intent.class);
    work.setAccessible(true);
    work.invoke(service, intent);
  }

  /**
   * Reads a cache file the way the program does, through the loader, which registers it.
   */
  static AudioCacheMap load(String fileName) throws Exception {
    run(new Intent(app(), AudioCacheLoader.class).putExtra(EXTRA + "FILENAME", fileName));
    return AudioCacheService.getCache(fileName);
  }

  /**
   * Records the local broadcasts of the given full action names.
   */
  static List<Intent> record(String... actions) {
    final List<Intent> received = new ArrayList<>();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent);
      }
    };
    receivers.add(receiver);
    IntentFilter filter = new IntentFilter();
    for(String action : actions) {
      filter.addAction(action);
    }
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    LocalBroadcastManager.getInstance(app()).registerReceiver(receiver, filter);
    return received;
  }

  static List<String> actions(List<Intent> received) {
    List<String> actions = new ArrayList<>();
    for(Intent intent : received) {
      actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
    }
    return actions;
  }
}
