/*
 * Creates ContactInfoViewModel from a ChatRepository, taking the repository from its provider each
 * time a view model is built, with no caching here.
 */
package ru.valnolin.messenger.viewmodel;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.valnolin.messenger.data.ChatRepository;

public final class ContactInfoViewModel_Factory implements Factory<ContactInfoViewModel> {
  private final Provider<ChatRepository> repositoryProvider;

  public ContactInfoViewModel_Factory(Provider<ChatRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ContactInfoViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static ContactInfoViewModel_Factory create(
      Provider<ChatRepository> repositoryProvider) {
    return new ContactInfoViewModel_Factory(repositoryProvider);
  }

  /**
   * Lets a caller that already holds a repository build the view model without going through a
   * provider.
   */
  public static ContactInfoViewModel newInstance(ChatRepository repository) {
    return new ContactInfoViewModel(repository);
  }
}
