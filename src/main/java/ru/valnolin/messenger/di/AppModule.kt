/*
 * Hilt module that builds the app-wide singletons: the Tinode client, the session and chat
 * repositories on top of it, the Room database and a Coil image loader. Dagger fills each
 * provider's parameters from the others here, and NetworkMonitor from its own injectable
 * constructor, so SessionRepository is built after the client and ChatRepository after the client,
 * database and session.
 */
package ru.valnolin.messenger.di

import android.content.Context
import androidx.room.Room
import coil.ImageLoader
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import okhttp3.OkHttpClient
import ru.valnolin.messenger.data.ChatRepository
import ru.valnolin.messenger.data.SessionRepository
import ru.valnolin.messenger.data.TinodeClient
import ru.valnolin.messenger.data.local.AppDatabase
import ru.valnolin.messenger.service.NetworkMonitor

@Module
@InstallIn(SingletonComponent::class)
object AppModule {
    /**
     * One instance serves the whole app, so the repositories and the image loader all share one
     * client and its auth state.
     */
    @Provides @Singleton
    fun provideTinodeClient(@ApplicationContext context: Context): TinodeClient = TinodeClient(context)

    @Provides @Singleton
    fun provideSessionRepository(
        @ApplicationContext context: Context, tinodeClient: TinodeClient, networkMonitor: NetworkMonitor
    ): SessionRepository = SessionRepository(context, tinodeClient, networkMonitor)

    @Provides @Singleton
    fun provideRepository(
        tinodeClient: TinodeClient, database: AppDatabase, sessionRepository: SessionRepository
    ): ChatRepository = ChatRepository(tinodeClient, database, sessionRepository)

    /** Coil loader whose requests to the server carry the API key and the current auth token. */
    @Provides @Singleton
    fun provideImageLoader(@ApplicationContext context: Context, tinodeClient: TinodeClient): ImageLoader =
        ImageLoader.Builder(context).okHttpClient(OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(tinodeClient.httpClient.withAuth(chain.request().newBuilder()).build())
        }.build()).build()

    /**
     * Room creates the file messages.db in the app's database directory; build() does not open it,
     * the first DAO call does.
     */
    @Provides @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "messages.db").build()
}
