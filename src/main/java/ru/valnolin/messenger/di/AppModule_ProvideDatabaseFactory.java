/*
 * Dagger factory for the AppDatabase binding: get() passes the context from its provider to
 * AppModule.provideDatabase and rejects a null result. It keeps no instance itself, so each get()
 * call builds a new database.
 */
package ru.valnolin.messenger.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.valnolin.messenger.data.local.AppDatabase;

/**
 * Builds the Room AppDatabase from a Context through AppModule.provideDatabase.
 */
public final class AppModule_ProvideDatabaseFactory implements Factory<AppDatabase> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideDatabaseFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AppDatabase get() {
    return provideDatabase(contextProvider.get());
  }

  public static AppModule_ProvideDatabaseFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideDatabaseFactory(contextProvider);
  }

  public static AppDatabase provideDatabase(Context context) {
    // AppModule is a Kotlin object, reached from Java through its INSTANCE field.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideDatabase(context));
  }
}
