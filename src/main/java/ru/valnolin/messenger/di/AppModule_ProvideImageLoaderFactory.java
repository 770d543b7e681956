/*
 * Supplies the app's Coil ImageLoader to the Dagger graph. get() pulls a Context and a
 * TinodeClient from their providers on every call and passes them to
 * AppModule.INSTANCE.provideImageLoader, so whether one loader is reused depends on how the
 * component scopes this factory.
 */
package ru.valnolin.messenger.di;

import android.content.Context;

import coil.ImageLoader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.valnolin.messenger.data.TinodeClient;

public final class AppModule_ProvideImageLoaderFactory implements Factory<ImageLoader> {
  private final Provider<Context> contextProvider;

  private final Provider<TinodeClient> tinodeClientProvider;

  public AppModule_ProvideImageLoaderFactory(Provider<Context> contextProvider,
      Provider<TinodeClient> tinodeClientProvider) {
    this.contextProvider = contextProvider;
    this.tinodeClientProvider = tinodeClientProvider;
  }

  @Override
  public ImageLoader get() {
    return provideImageLoader(contextProvider.get(), tinodeClientProvider.get());
  }

  public static AppModule_ProvideImageLoaderFactory create(Provider<Context> contextProvider,
      Provider<TinodeClient> tinodeClientProvider) {
    return new AppModule_ProvideImageLoaderFactory(contextProvider, tinodeClientProvider);
  }

  public static ImageLoader provideImageLoader(Context context, TinodeClient tinodeClient) {
    // Throws if AppModule returns null, so a null loader never enters the graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideImageLoader(context, tinodeClient));
  }
}
