/*
 * Registers AuthViewModel with Hilt's view model maps under its class key. BindsModule exposes it
 * as a ViewModel in the map Hilt looks up, and KeyModule adds the same key to the key set.
 */
package ru.valnolin.messenger.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AuthViewModel_HiltModules {
  private AuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(
        AuthViewModel.class
    )
    public abstract ViewModel binds(AuthViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(
        AuthViewModel.class
    )
    public static boolean provide() {
      // Only the key's presence matters, and the value is a fixed true.
      return true;
    }
  }
}
