/*
 * Builds CreateGroupViewModel with a ChatRepository as its only dependency. get() resolves the
 * provider and delegates to the static newInstance.
 */
package ru.valnolin.messenger.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.valnolin.messenger.data.ChatRepository;

public final class CreateGroupViewModel_Factory implements Factory<CreateGroupViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  public CreateGroupViewModel_Factory(Provider<ChatRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CreateGroupViewModel get() {
    // Nothing is cached here, so every call yields a new view model over whatever repository the
    // provider returns.
    return newInstance(repositoryProvider.get());
  }

  public static CreateGroupViewModel_Factory create(
      Provider<ChatRepository> repositoryProvider) {
    return new CreateGroupViewModel_Factory(repositoryProvider);
  }

  public static CreateGroupViewModel newInstance(ChatRepository repository) {
    return new CreateGroupViewModel(repository);
  }
}
