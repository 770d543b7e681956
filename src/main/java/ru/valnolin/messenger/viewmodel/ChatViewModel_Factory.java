/*
 * Builds ChatViewModel from a Context, the ChatRepository, the AppDatabase and a SavedStateHandle.
 * get() resolves all four providers and calls the constructor through newInstance. The database is
 * passed to the view model directly even though it is also one of the repository's inputs, so the
 * view model can reach both.
 */
package ru.valnolin.messenger.viewmodel;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.valnolin.messenger.data.ChatRepository;
import ru.valnolin.messenger.data.local.AppDatabase;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<ChatRepository> repositoryProvider;

  private final Provider<AppDatabase> databaseProvider;

  /**
   * Gives the SavedStateHandle for the view model being built. Each handle belongs to a single
   * view model, so it is fetched fresh on every get().
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public ChatViewModel_Factory(Provider<Context> contextProvider,
      Provider<ChatRepository> repositoryProvider, Provider<AppDatabase> databaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.databaseProvider = databaseProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ChatViewModel get() {
    // Arguments reach the constructor in declaration order: context, repository, database, saved
    // state.
    return newInstance(contextProvider.get(), repositoryProvider.get(), databaseProvider.get(), savedStateHandleProvider.get());
  }

  public static ChatViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ChatRepository> repositoryProvider, Provider<AppDatabase> databaseProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ChatViewModel_Factory(contextProvider, repositoryProvider, databaseProvider, savedStateHandleProvider);
  }

  public static ChatViewModel newInstance(Context context, ChatRepository repository,
      AppDatabase database, SavedStateHandle savedStateHandle) {
    return new ChatViewModel(context, repository, database, savedStateHandle);
  }
}
