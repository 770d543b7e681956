/*
 * Supplies the SessionRepository, which needs a Context, the TinodeClient and a NetworkMonitor.
 * The factory keeps one provider per dependency and, on get(), resolves all three and forwards
 * them through the static provideSessionRepository to AppModule.INSTANCE.
 */
package ru.valnolin.messenger.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.valnolin.messenger.data.SessionRepository;
import ru.valnolin.messenger.data.TinodeClient;
import ru.valnolin.messenger.service.NetworkMonitor;

public final class AppModule_ProvideSessionRepositoryFactory implements Factory<SessionRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<TinodeClient> tinodeClientProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  public AppModule_ProvideSessionRepositoryFactory(Provider<Context> contextProvider,
      Provider<TinodeClient> tinodeClientProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    this.contextProvider = contextProvider;
    this.tinodeClientProvider = tinodeClientProvider;
    this.networkMonitorProvider = networkMonitorProvider;
  }

  @Override
  public SessionRepository get() {
    // Resolves the context, client and network monitor in that order on every call, so a provider
    // that fails stops construction before AppModule is reached.
    return provideSessionRepository(contextProvider.get(), tinodeClientProvider.get(), networkMonitorProvider.get());
  }

  public static AppModule_ProvideSessionRepositoryFactory create(Provider<Context> contextProvider,
      Provider<TinodeClient> tinodeClientProvider,
      Provider<NetworkMonitor> networkMonitorProvider) {
    return new AppModule_ProvideSessionRepositoryFactory(contextProvider, tinodeClientProvider, networkMonitorProvider);
  }

  public static SessionRepository provideSessionRepository(Context context,
      TinodeClient tinodeClient, NetworkMonitor networkMonitor) {
    // The static form lets a caller with ready dependencies skip the providers, and a null result
    // from AppModule is rejected with an exception.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideSessionRepository(context, tinodeClient, networkMonitor));
  }
}
