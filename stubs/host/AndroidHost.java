package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the part of the Android system that runs an app's services, which Robolectric does
 * not do by itself: it creates the services that the app starts, hands each request on, waits
 * until an IntentService has done its work and stopped itself (then destroys it, as the system
 * would), and binds bound services. As a device does, it points java.io.tmpdir at the app's cache
 * directory and its media player plays any source; background tasks run at once.
 */
public final class AndroidHost {
  private final Application application = RuntimeEnvironment.getApplication();
  private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
  private int startId;

  public AndroidHost() {
    System.setProperty("java.io.tmpdir", application.getCacheDir().getAbsolutePath());
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
  }

  /**
   * Creates a service that the app binds to, so that bindService hands its binder to the client.
   */
  public <T extends Service> T bindable(Class<T> serviceClass) {
    T service = service(serviceClass);
    IBinder binder = service.onBind(new Intent(application, serviceClass));
    shadowOf(application).setComponentNameAndServiceForBindService(
        new ComponentName(application, serviceClass), binder);
    return service;
  }

  @SuppressWarnings("unchecked")
  public <T extends Service> T service(Class<T> serviceClass) {
    ServiceController<? extends Service> controller = running.get(serviceClass);
    if (controller == null) {
      controller = Robolectric.buildService(serviceClass).create();
      running.put(serviceClass, controller);
    }
    return (T) controller.get();
  }

  /**
   * Runs every request that the app has started, and those that they start, until none is left,
   * idling the main looper between them. Returns how many ran.
   */
  public int runStartedServices() throws Exception {
    int count = 0;
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent;
    while ((intent = shadowOf(application).getNextStartedService()) != null) {
      run(intent);
      count++;
    }
    return count;
  }

  /**
   * Hands one request to its service, as startService would.
   */
  public void run(Intent intent) throws Exception {
    Class<? extends Service> serviceClass =
        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
    if (running.containsKey(serviceClass)
        && shadowOf(running.get(serviceClass).get()).isStoppedBySelf()) {
      // stopped by a stopSelf() outside run(): gone before the next request, as on a device
      running.remove(serviceClass).destroy();
    }
    Service service = service(serviceClass);
    int id = ++startId;
    service.onStartCommand(intent, 0, id);
    if (service instanceof IntentService) {
      // The work runs on the service's own worker thread, which stops the service when done.
      shadowOf(ReflectionHelpers.<Looper>getField(service, "mServiceLooper")).idle();
      if (shadowOf(service).getStopSelfId() == id) {
        running.remove(serviceClass).destroy();
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
