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

/**
 * Stand-in for the part of the Android system that runs an app's services, which Robolectric does
 * not do by itself: it creates the services that the app starts, hands each request on, waits
 * until an IntentService has done its work and stopped itself (then destroys it, as the system
 * would), and binds bound services.
 */
public final class AndroidHost {
  private static final long WORK_TIMEOUT_MILLIS = 30000;

  private final Application application = RuntimeEnvironment.getApplication();
  private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();
  private int startId;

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
    Service service = service(serviceClass);
    int id = ++startId;
    service.onStartCommand(intent, 0, id);
    if (service instanceof IntentService) {
      // The work runs on the service's own worker thread, which stops the service when done.
      long end = System.currentTimeMillis() + WORK_TIMEOUT_MILLIS;
      while (shadowOf(service).getStopSelfId() != id) {
        if (System.currentTimeMillis() > end) {
          throw new IllegalStateException("no reply from " + serviceClass.getSimpleName());
        }
        Thread.sleep(5);
      }
      running.remove(serviceClass).destroy();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
