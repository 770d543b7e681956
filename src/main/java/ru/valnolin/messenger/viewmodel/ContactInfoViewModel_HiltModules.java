/*
 * Publishes ContactInfoViewModel to Hilt's view model lookup. One module maps its class key to the
 * view model instance, and the other records that key in the key set.
 */
package ru.valnolin.messenger.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ContactInfoViewModel_HiltModules {
  private ContactInfoViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(
        ContactInfoViewModel.class
    )
    public abstract ViewModel binds(ContactInfoViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(
        ContactInfoViewModel.class
    )
    public static boolean provide() {
      // The value is a constant true because only the key matters, so this map acts as a set of
      // classes.
      return true;
    }
  }
}
