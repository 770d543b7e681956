/*
 * Tests the session layer: registration and login results, the server codes each call accepts,
 * concurrent availability checks, a session saved in SharedPreferences and restored by new
 * repository instances, and reconnection driven by network callbacks. Most tests use the stub
 * server; the code-rule test scripts its own MockWebServer socket. Users built on contexts with
 * the same device tag share preferences, which is how one instance's saved session reaches the
 * next.
 */
package ru.valnolin.messenger.data

import android.net.ConnectivityManager
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import stub.tinode.TinodeStubServer

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val stub = TinodeStubServer()
    private val host = stub.start()

    @After fun stop() = stub.shutdown()

    @Test fun registerAndLogin() = test {
        val anna = User("anna")
        assertTrue(anna.register(host).isSuccess)
        assertEquals(AuthState.Authenticated, anna.session.authState.value)
        assertEquals("anna", anna.session.myLogin)
        // A second device registering the same login gets the server's error text as the failure
        // message.
        assertEquals("duplicate credential", User("anna", device("2")).register(host).exceptionOrNull()?.message)
        val other = User("anna", device("3"))
        // A wrong password fails and leaves the state Unauthenticated; the right one, "pw" as
        // register uses, logs in as the same account.
        assertEquals("authentication failed", other.session.login("anna", "bad", host).exceptionOrNull()?.message)
        assertEquals(AuthState.Unauthenticated, other.session.authState.value)
        assertTrue(other.session.login("anna", "pw", host).isSuccess)
        assertEquals(anna.uid, other.client.myUid)
    }

    /** Login accepts only 200, registration any 2xx. */
    @Test fun codeRules() = test {
        val server = MockWebServer()
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onMessage(webSocket: WebSocket, text: String) {
                val (kind, p) = JsonParser.parseString(text).asJsonObject.entrySet().first()
                // login gets 201, acc 202, anything else 201; each ctrl echoes the packet id and
                // carries the text t plus the code.
                val code = mapOf("login" to 201, "acc" to 202)[kind] ?: 201
                webSocket.send("""{"ctrl":{"id":"${p.asJsonObject["id"].asString}","code":$code,"text":"t$code","params":{"user":"usr1","token":"tk"}}}""")
            }
        }))
        val user = User("x")
        user.client.connect("${server.hostName}:${server.port}")
        // 201 is refused for login, and the ctrl text becomes the error message.
        assertEquals("t201", user.client.awaitLogin("x", "pw").exceptionOrNull()?.message)
        assertTrue(user.client.awaitRegister("x", "pw", "X").isSuccess)
        // The uid comes from the params of the accepted 202 ctrl.
        assertEquals("usr1", user.client.myUid)
        server.shutdown()
    }

    /** Checks started together (a form filled at once) share the socket that the first one opens. */
    @Test fun availabilityChecksAtOnce() = test {
        // This user never registers, so the checks themselves must open a connection.
        val user = User("x")
        val checks = listOf("basic" to "x", "email" to "x@mail.ru").map { (kind, value) ->
            async(Dispatchers.IO) { user.session.isAvailable(kind, value, host) }
        }
        // Both values are unregistered, so both are free; the 5 s cap fails the test if either
        // check does not finish.
        assertEquals(listOf(true, true), withTimeout(5_000) { checks.awaitAll() })
    }

    @Test fun savedSession() = test {
        // One context for all three users below, so they share the saved-session preferences.
        val ctx = device("phone")
        val first = User("ivan", ctx).apply { register(host).getOrThrow() }
        // A new socket logs in again with the saved token.
        first.client.connect(host, force = true)
        first.client.connectionState.first { it == TinodeConnState.Authenticated }
        // A restart of the repositories: the saved session comes back.
        val again = User("ivan", ctx)
        assertTrue(again.session.hasSavedSession())
        again.session.restoreSession()
        again.session.authState.first { it == AuthState.Authenticated }
        assertEquals(first.uid, again.session.myUid.first { it != null })
        // logout clears the saved session, so the next restore stays Unauthenticated.
        again.session.logout()
        assertFalse(again.session.hasSavedSession())
        val third = User("ivan", ctx)
        third.session.restoreSession()
        assertEquals(AuthState.Unauthenticated, third.session.authState.value)
        // A rejected saved token: forgotten, Unauthenticated.
        ctx.getSharedPreferences("tinode_auth", 0).edit().putString("token", "bogus").putString("host", host).commit()
        third.session.restoreSession()
        // The server rejects the token; the client ends Disconnected and the saved session is
        // dropped.
        third.client.connectionState.first { it == TinodeConnState.Disconnected }
        assertFalse(third.session.hasSavedSession())
    }

    @Test fun reconnectsWhenNetworkReturns() = test {
        val user = User("olga").apply { register(host).getOrThrow() }
        val peer = User("petr").apply { register(host).getOrThrow() }
        peer.chats.sendText(user.uid, "до")
        // The chat exists before the network drops, so the later check only needs lastMessage to
        // change.
        user.chats.chats.first { it.size == 1 }
        // start registers this monitor's network callback with the shadowed ConnectivityManager.
        user.monitor.start()
        user.client.disconnect()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val callbacks = shadowOf(cm).networkCallbacks // the app's monitor's and this user's
        // One network object delivered to every registered callback, first as lost and then as
        // available.
        val network = ShadowNetwork.newInstance(7)
        callbacks.forEach { it.onLost(network) }
        // Lets the loss be handled before the network returns.
        delay(300)
        callbacks.forEach { it.onAvailable(network) }
        user.client.connectionState.first { it == TinodeConnState.Authenticated }
        // The new socket is attached to the chats again: the peer's messages arrive live.
        while (withTimeoutOrNull(500) { user.chats.chats.first { it.single().lastMessage == "после" } } == null)
            peer.chats.sendText(user.uid, "после")
    }

    @Test fun reconnectsWhenStartedOffline() = test {
        val user = User("olga").apply { register(host).getOrThrow() }
        user.client.disconnect()
        val cm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        // The shadow reports no active network before the monitor starts, so reconnection waits
        // for onAvailable.
        cm.setDefaultNetworkActive(false)
        user.monitor.start()
        delay(300)
        cm.networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(7)) }
        user.client.connectionState.first { it == TinodeConnState.Authenticated }
    }
}
