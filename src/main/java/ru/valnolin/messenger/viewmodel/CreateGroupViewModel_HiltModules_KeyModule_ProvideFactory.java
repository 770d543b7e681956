package ru.valnolin.messenger.viewmodel;

import dagger.internal.Factory;

/**
 * Stateless factory for the CreateGroupViewModel key entry, shared as a single instance.
 */
public final class CreateGroupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CreateGroupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CreateGroupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating the single instance until the first call to create().
   */
  private static final class InstanceHolder {
    private static final CreateGroupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CreateGroupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
