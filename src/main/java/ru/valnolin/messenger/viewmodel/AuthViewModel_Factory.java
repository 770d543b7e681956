/*
 * Creates AuthViewModel instances, each built from a SessionRepository taken from the provider at
 * creation time. newInstance lets the constructor be called with a ready repository and no
 * provider.
 */
package ru.valnolin.messenger.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.valnolin.messenger.data.SessionRepository;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  public AuthViewModel_Factory(Provider<SessionRepository> sessionRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public AuthViewModel get() {
    // Each get() calls the constructor again, so it returns a new view model.
    return newInstance(sessionRepositoryProvider.get());
  }

  public static AuthViewModel_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new AuthViewModel_Factory(sessionRepositoryProvider);
  }

  public static AuthViewModel newInstance(SessionRepository sessionRepository) {
    return new AuthViewModel(sessionRepository);
  }
}
