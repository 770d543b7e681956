/*
 * Gives ValnolinApp the singleton component, built from a context module holding the application
 * itself. Its fields are injected in onCreate before Application.onCreate runs, so ValnolinApp can
 * use networkMonitor right after its own super.onCreate() call.
 */
package ru.valnolin.messenger;

import android.app.Application;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Written by hand in place of Hilt's Gradle plugin: builds the singleton component and injects the
 * application once, before its own onCreate runs.
 */
public abstract class Hilt_ValnolinApp extends Application implements GeneratedComponentManagerHolder {
  private boolean injected = false;

  /**
   * The manager calls this lambda to build the component when it is first asked for one.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerValnolinApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_ValnolinApp.this))
          .build());

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // The flag limits injection to one pass, even if onCreate were called again.
    if (!injected) {
      injected = true;
      ((ValnolinApp_GeneratedInjector) generatedComponent()).injectValnolinApp(UnsafeCasts.<ValnolinApp>unsafeCast(this));
    }
    super.onCreate();
  }
}
