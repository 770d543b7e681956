/*
 * Injects a SessionRepository into the messaging service after the platform creates it.
 * injectMembers pulls one repository from the provider and writes it through
 * injectSessionRepository.
 */
package ru.valnolin.messenger.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.valnolin.messenger.data.SessionRepository;

/**
 * Fills the sessionRepository field of ValnolinFirebaseMessagingService, which the service cannot
 * receive through its constructor.
 */
public final class ValnolinFirebaseMessagingService_MembersInjector implements MembersInjector<ValnolinFirebaseMessagingService> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  public ValnolinFirebaseMessagingService_MembersInjector(
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  public static MembersInjector<ValnolinFirebaseMessagingService> create(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new ValnolinFirebaseMessagingService_MembersInjector(sessionRepositoryProvider);
  }

  @Override
  public void injectMembers(ValnolinFirebaseMessagingService instance) {
    // The provider is consulted on each injection, so a service instance created again gets
    // whatever the provider returns at that time.
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  public static void injectSessionRepository(ValnolinFirebaseMessagingService instance,
      SessionRepository sessionRepository) {
    // A direct field write, which works only while the field is visible from this package.
    instance.sessionRepository = sessionRepository;
  }
}
