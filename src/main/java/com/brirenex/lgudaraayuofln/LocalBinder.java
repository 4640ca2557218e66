package com.brirenex.lgudaraayuofln;

import android.os.Binder;

/**
 * Hands a local service back to a client bound in the same process.
 */
public class LocalBinder<T> extends Binder {
  private final T service;

  public LocalBinder(T service) {
    this.service = service;
  }

  public T getService() {
    return service;
  }
}
