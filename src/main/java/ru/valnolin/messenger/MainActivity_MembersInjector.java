/*
 * Fills MainActivity's chat and session repository fields from two providers held since
 * construction. injectMembers asks each provider once per call, chat first and then session, and
 * hands the results to the static setters. Other code can also call those setters directly with
 * instances it already has.
 */
package ru.valnolin.messenger;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.valnolin.messenger.data.ChatRepository;
import ru.valnolin.messenger.data.SessionRepository;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public MainActivity_MembersInjector(Provider<ChatRepository> chatRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new MainActivity_MembersInjector(chatRepositoryProvider, sessionRepositoryProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Each call takes a new result from the provider. Whether that is a fresh object or a shared
    // one depends on the provider's binding.
    injectChatRepository(instance, chatRepositoryProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  // Assigns the field directly, so MainActivity must keep chatRepository visible to this package.
  public static void injectChatRepository(MainActivity instance,
      ChatRepository chatRepository) {
    instance.chatRepository = chatRepository;
  }

  public static void injectSessionRepository(MainActivity instance,
      SessionRepository sessionRepository) {
    // Same direct assignment as above, so sessionRepository must stay non-private too.
    instance.sessionRepository = sessionRepository;
  }
}
