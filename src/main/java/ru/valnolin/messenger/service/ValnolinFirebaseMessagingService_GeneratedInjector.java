/*
 * Declares the single method through which the messaging service's fields are injected.
 */
package ru.valnolin.messenger.service;

public interface ValnolinFirebaseMessagingService_GeneratedInjector {
  void injectValnolinFirebaseMessagingService(
      ValnolinFirebaseMessagingService valnolinFirebaseMessagingService);
}
