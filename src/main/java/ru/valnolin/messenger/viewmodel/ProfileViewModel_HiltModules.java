/*
 * Makes ProfileViewModel available through Hilt's view model lookup. The binds module puts the
 * view model in the map, and the key module puts its class into the key set.
 */
package ru.valnolin.messenger.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ProfileViewModel_HiltModules {
  private ProfileViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Both modules use ProfileViewModel.class as the key, so the map entry and the key set line
     * up.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(
        ProfileViewModel.class
    )
    public abstract ViewModel binds(ProfileViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(
        ProfileViewModel.class
    )
    public static boolean provide() {
      // The key is what carries the information, so the value is a constant.
      return true;
    }
  }
}
