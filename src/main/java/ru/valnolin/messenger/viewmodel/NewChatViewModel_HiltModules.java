/*
 * Enters NewChatViewModel into Hilt's view model map and key set under NewChatViewModel.class.
 */
package ru.valnolin.messenger.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class NewChatViewModel_HiltModules {
  private NewChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Hilt resolves the NewChatViewModel argument from the graph and stores it in the map as a
     * ViewModel.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(
        NewChatViewModel.class
    )
    public abstract ViewModel binds(NewChatViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(
        NewChatViewModel.class
    )
    public static boolean provide() {
      // Returns a fixed true, since only the key is read.
      return true;
    }
  }
}
