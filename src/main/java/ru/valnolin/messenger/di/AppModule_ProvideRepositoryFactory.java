/*
 * Builds the ChatRepository for the Dagger graph from a TinodeClient, an AppDatabase and a
 * SessionRepository. create() wraps the three providers, and get() resolves each one and hands the
 * results to the static provideRepository, which delegates to AppModule.INSTANCE.
 */
package ru.valnolin.messenger.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.valnolin.messenger.data.ChatRepository;
import ru.valnolin.messenger.data.SessionRepository;
import ru.valnolin.messenger.data.TinodeClient;
import ru.valnolin.messenger.data.local.AppDatabase;

public final class AppModule_ProvideRepositoryFactory implements Factory<ChatRepository> {
  private final Provider<TinodeClient> tinodeClientProvider;

  private final Provider<AppDatabase> databaseProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public AppModule_ProvideRepositoryFactory(Provider<TinodeClient> tinodeClientProvider,
      Provider<AppDatabase> databaseProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.tinodeClientProvider = tinodeClientProvider;
    this.databaseProvider = databaseProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  @Override
  public ChatRepository get() {
    // The providers are resolved in argument order on each get(): client, then database, then
    // session repository. AppModule is called again every time, and whether that yields a new
    // object depends on AppModule and the component's scoping.
    return provideRepository(tinodeClientProvider.get(), databaseProvider.get(), sessionRepositoryProvider.get());
  }

  public static AppModule_ProvideRepositoryFactory create(
      Provider<TinodeClient> tinodeClientProvider, Provider<AppDatabase> databaseProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new AppModule_ProvideRepositoryFactory(tinodeClientProvider, databaseProvider, sessionRepositoryProvider);
  }

  public static ChatRepository provideRepository(TinodeClient tinodeClient, AppDatabase database,
      SessionRepository sessionRepository) {
    // checkNotNullFromProvides throws rather than passing on a null repository.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideRepository(tinodeClient, database, sessionRepository));
  }
}
