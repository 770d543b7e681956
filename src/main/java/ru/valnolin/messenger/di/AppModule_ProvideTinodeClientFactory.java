/*
 * Supplies the TinodeClient, whose only dependency is a Context. get() resolves the context and
 * delegates to AppModule.INSTANCE.provideTinodeClient.
 */
package ru.valnolin.messenger.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.valnolin.messenger.data.TinodeClient;

public final class AppModule_ProvideTinodeClientFactory implements Factory<TinodeClient> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideTinodeClientFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TinodeClient get() {
    return provideTinodeClient(contextProvider.get());
  }

  public static AppModule_ProvideTinodeClientFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideTinodeClientFactory(contextProvider);
  }

  public static TinodeClient provideTinodeClient(Context context) {
    // A null client from AppModule throws here, so consumers fed by this factory, such as the
    // image loader and repository factories, always receive a non-null client.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTinodeClient(context));
  }
}
