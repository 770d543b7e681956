/*
 * Adds ChatViewModel to Hilt's view model map and key set, both keyed by ChatViewModel.class.
 */
package ru.valnolin.messenger.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChatViewModel_HiltModules {
  private ChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This binding is abstract and runs no code. The map entry returns the ChatViewModel instance
     * built from its factory.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(
        ChatViewModel.class
    )
    public abstract ViewModel binds(ChatViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(
        ChatViewModel.class
    )
    public static boolean provide() {
      // Marks presence in the key set, and the boolean itself carries no meaning.
      return true;
    }
  }
}
