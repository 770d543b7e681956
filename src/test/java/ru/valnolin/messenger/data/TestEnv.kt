/*
 * Shared test helpers: a per-tag device context, a blocking runner capped at 30 s, and a User
 * bundling one app's client, session and chat repositories.
 */
package ru.valnolin.messenger.data

import android.content.Context
import android.content.ContextWrapper
import androidx.room.Room
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.robolectric.RuntimeEnvironment
import ru.valnolin.messenger.data.local.AppDatabase
import ru.valnolin.messenger.service.NetworkMonitor

/** A device of its own: the app context with its own SharedPreferences. */
fun device(tag: String): Context = object : ContextWrapper(RuntimeEnvironment.getApplication()) {
    // Prefixing the tag gives each device its own preference files, while Users built with the
    // same tag share them.
    override fun getSharedPreferences(name: String, mode: Int) = super.getSharedPreferences("$tag-$name", mode)
}

fun test(block: suspend CoroutineScope.() -> Unit) = runBlocking { withTimeout(30_000, block) }

/** One user's app: client, session and chat repositories over an in-memory database. */
class User(val login: String, val ctx: Context = device(login)) {
    val monitor = NetworkMonitor(ctx)
    val client = TinodeClient(ctx)
    val session = SessionRepository(ctx, client, monitor)
    val chats by lazy {
        // Built on first use; main-thread queries are allowed because tests query from the test
        // thread.
        ChatRepository(client, Room.inMemoryDatabaseBuilder(ctx, AppDatabase::class.java).allowMainThreadQueries().build(), session)
    }
    val uid get() = client.myUid!!

    /**
     * Password pw and the uppercased login as name; the phone joins the login length and the
     * hash's low 16 bits, so for alice it starts "+79005".
     */
    suspend fun register(host: String) = session.registerWithFullProfile(
        login, "pw", login.uppercase(), "$login@mail.ru", "+7900${login.length}${login.hashCode() and 0xffff}", host)
}
