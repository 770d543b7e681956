package ru.valnolin.messenger.viewmodel;

import dagger.internal.Factory;

/**
 * Stateless factory for the ContactInfoViewModel key entry, shared as a single instance.
 */
public final class ContactInfoViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ContactInfoViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ContactInfoViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers creating the single instance until the first call to create().
   */
  private static final class InstanceHolder {
    private static final ContactInfoViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ContactInfoViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
