/*
 * Base of the messaging service: it owns the service's Hilt component manager and does member
 * injection in onCreate. ValnolinFirebaseMessagingService extends it, so its @Inject fields are
 * set before any push callback uses them.
 */
package ru.valnolin.messenger.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Written by hand in place of Hilt's Gradle plugin: injects the messaging service once, before its
 * own onCreate runs.
 */
public abstract class Hilt_ValnolinFirebaseMessagingService extends FirebaseMessagingService implements GeneratedComponentManagerHolder {
  private final ServiceComponentManager componentManager = new ServiceComponentManager(this);

  private boolean injected = false;

  @Override
  public final ServiceComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public void onCreate() {
    // The flag limits injection to one pass, even if onCreate runs again on the same object.
    if (!injected) {
      injected = true;
      ((ValnolinFirebaseMessagingService_GeneratedInjector) generatedComponent()).injectValnolinFirebaseMessagingService(UnsafeCasts.<ValnolinFirebaseMessagingService>unsafeCast(this));
    }
    // Called only after injection, so the Firebase base class starts with the fields already set.
    super.onCreate();
  }
}
