/*
 * Injects MainActivity and gives it Hilt's ViewModel factory. The constructor registers a
 * context-available listener which, the first time it runs, takes the injector from the activity
 * component and injects the activity. The component is built lazily by componentManager() and
 * reached through generatedComponent().
 */
package ru.valnolin.messenger;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Written by hand in place of Hilt's Gradle plugin: injects MainActivity once its context is
 * available and hands Hilt's ViewModel factory to hiltViewModel().
 */
public abstract class Hilt_MainActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * Created on the first call to componentManager(); volatile so every thread sees the same
   * instance once it is set.
   */
  private volatile ActivityComponentManager componentManager;

  private boolean injected = false;

  Hilt_MainActivity() {
    super();
    // ComponentActivity dispatches context availability in its onCreate, so fields are filled
    // before MainActivity's own onCreate code reads them.
    addOnContextAvailableListener(context -> {
      // Makes injection happen once, even if the listener fires again.
      if (!injected) {
        injected = true;
        ((MainActivity_GeneratedInjector) generatedComponent()).injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
      }
    });
  }

  @Override
  public final synchronized ActivityComponentManager componentManager() {
    // Lazy creation; the synchronized accessor makes concurrent first calls share one manager.
    if (componentManager == null) {
      componentManager = new ActivityComponentManager(this);
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // Hilt's factory serves injected ViewModels and falls back to the platform default for the
    // rest.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
