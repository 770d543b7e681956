package ru.valnolin.messenger.viewmodel;

import dagger.internal.Factory;

/**
 * Stateless factory for the NewChatViewModel key entry, shared as a single instance.
 */
public final class NewChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NewChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewChatViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating the single instance until the first call to create().
   */
  private static final class InstanceHolder {
    private static final NewChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
