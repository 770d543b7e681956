/*
 * Runs the chat repository against a stub chat server with two users registered through the
 * session code, and checks list, message, read-receipt, deletion, search, group and image
 * behaviour. Two tests script a MockWebServer by hand to control reply timing or redirects, and
 * one feeds a packet straight into the client's handler. Every test body runs through the test
 * helper, so a flow that never reaches the awaited value fails at the timeout instead of hanging.
 */
package ru.valnolin.messenger.data

import com.google.gson.JsonParser
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.valnolin.messenger.data.model.MetaPacket
import ru.valnolin.messenger.data.model.ServerMessage
import stub.tinode.TinodeStubServer

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh server; start returns the
     * host string the users register against.
     */
    private val stub = TinodeStubServer()
    private val host = stub.start()
    private val alice = User("alice")
    private val bob = User("bob")

    @After fun stop() = stub.shutdown()

    /**
     * Registers both users and throws on failure; uid reads the client's id with !!, so it may
     * only be used after this runs.
     */
    private suspend fun both() {
        alice.register(host).getOrThrow()
        bob.register(host).getOrThrow()
    }

    @Test fun chatListMessagesReceiptsDelete() = test {
        both()
        alice.chats.refreshChats()
        // Before any message the list is empty, so the single entry after the next refresh comes
        // from bob's send.
        assertEquals(emptyList<ChatItem>(), alice.chats.chats.value)
        bob.chats.sendText(alice.uid, "привет")
        alice.chats.refreshChats()
        val chat = alice.chats.chats.value.single()
        // From alice's side the direct chat's topic is bob's uid, and the title is the name
        // register gives, the uppercased login.
        assertEquals(listOf(bob.uid, "BOB", 1), listOf(chat.topic, chat.title, chat.unread))
        // first suspends until the total reaches 1 instead of reading a value that may not be
        // updated yet.
        alice.chats.totalUnread.first { it == 1 }
        // Live: the list follows a new message.
        bob.chats.sendText(alice.uid, "ещё")
        // No refresh here: the unread count rising to 2 and the new preview must come from the
        // live subscription.
        alice.chats.chats.first { it.single().unread == 2 && it.single().lastMessage == "ещё" }
        alice.chats.openTopic(bob.uid)
        val got = alice.chats.messages(bob.uid).first { it.size == 2 }
        assertEquals(listOf("привет", "ещё"), got.map { it.text })
        assertEquals("BOB", got[0].senderName)
        assertFalse(got[0].isOwn)
        alice.chats.markRead(bob.uid, 2)
        // Read right after markRead returns, without waiting on the flow, so the list must already
        // show zero.
        assertEquals(0, alice.chats.chats.value.single().unread)
        // bob's copies turn read once alice's receipt for seq 2 reaches him; both messages are his
        // own.
        bob.chats.messages(alice.uid).first { l -> l.size == 2 && l.all { it.isOwn && it.isRead } }
        bob.chats.deleteMessage(alice.uid, 1)
        // Deleting seq 1 on bob's side leaves alice with seq 2 only.
        alice.chats.messages(bob.uid).first { l -> l.map { it.seq } == listOf(2) }
    }

    @Test fun searchGroupAndImage() = test {
        both()
        // The query "bo" matches bob only, not alice.
        assertEquals(listOf(bob.uid), alice.chats.searchUsers("bo").map { it.id })
        assertFalse(alice.session.isAvailable("basic", "bob", host))
        assertTrue(alice.session.isAvailable("email", "new@mail.ru", host))
        val group = alice.chats.createGroup("Команда", listOf(bob.uid))
        // The members include the creator as well as the invited uid.
        assertEquals(setOf(alice.uid, bob.uid), alice.chats.groupMembers(group).map { it.id }.toSet())
        alice.chats.chats.first { l -> l.any { it.topic == group && it.isGroup && it.title == "Команда" } }
        // bob opens the group first so his message flow receives alice's image.
        bob.chats.openTopic(group)
        // 70 000 bytes in a 256-value cycle, so a truncated or reordered download fails the byte
        // comparison.
        val png = ByteArray(70_000) { it.toByte() }
        var progress = 0f
        alice.chats.sendImage(group, png, "image/png") { progress = it }
        // The progress callback must have reported 1f by the time sendImage returns.
        assertEquals(1f, progress)
        val url = bob.chats.messages(group).first { it.isNotEmpty() }.single().imageUrl!!
        assertTrue(url, url.startsWith("http://$host/v0/file/s/"))
        // A plain OkHttpClient carries no credentials of its own, so the download works only
        // through the header withAuth adds.
        val call = OkHttpClient().newCall(bob.client.httpClient.withAuth(Request.Builder().url(url)).build())
        assertArrayEquals(png, call.execute().body!!.bytes())
        // Another host's file gets no token.
        assertNull(bob.client.httpClient.withAuth(Request.Builder().url("http://elsewhere.test/a.png")).build().header("X-Tinode-Auth"))
    }

    /** A search typed over one still waiting for its reply gets its own results, not the late ones. */
    @Test fun searchKeepsToItsOwnQuery() = test {
        val server = MockWebServer()
        val heldGet = CompletableDeferred<String>()
        // Each get after a set is answered with a fnd meta listing usr plus the last set query,
        // except the get for "a", which is held; setting "b" first sends that held id a late reply
        // listing usra.
        server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            var query = ""
            override fun onMessage(webSocket: WebSocket, text: String) {
                val (kind, p) = JsonParser.parseString(text).asJsonObject.entrySet().first().let { it.key to it.value.asJsonObject }
                fun meta(id: String, q: String) = webSocket.send("""{"meta":{"id":"$id","topic":"fnd","sub":[{"user":"usr$q"}]}}""")
                // getCompleted relies on the held get having completed heldGet before any "b"
                // search starts.
                if (kind == "set") query = p["desc"].asJsonObject["public"].asString.also { if (it == "b") meta(heldGet.getCompleted(), "a") }
                // Every other packet, each set included, gets a 200 ctrl echoing its id so the
                // client's call completes.
                if (kind == "get" && query == "a") heldGet.complete(p["id"].asString)
                else if (kind == "get") meta(p["id"].asString, query)
                else webSocket.send("""{"ctrl":{"id":"${p["id"]?.asString}","code":200}}""")
            }
        }))
        alice.client.connect("${server.hostName}:${server.port}")
        // Runs on IO so the held search waits in parallel while this coroutine awaits heldGet.
        val first = launch(Dispatchers.IO) { alice.client.searchUsers("a") }
        heldGet.await()
        // Cancels the first search, so its late reply has no live caller.
        first.cancelAndJoin()
        // The late usra reply arrives first but must not become the second search's result.
        assertEquals(listOf("usrb"), alice.client.searchUsers("b").map { it.id })
        server.shutdown()
    }

    /**
     * A member wait registered for grp1 is not completed by a meta packet with an empty sub list:
     * 300 ms later it still has no result.
     */
    @Test fun emptyMemberListLeavesWaitPending() = test {
        val wait = CompletableDeferred<List<ContactInfo>>()
        alice.client.topicMemberDeferreds["grp1"] = wait
        alice.client.handleServerMessage(ServerMessage(meta = MetaPacket(topic = "grp1", sub = emptyList())))
        assertNull(withTimeoutOrNull(300) { awaitGroupMembers(wait) })
    }

    @Test fun uploadRedirectsAndErrors() = test {
        val server = MockWebServer()
        // Host and token are set directly, with no socket or login.
        val http = TinodeHttpClient("key").apply { host = "${server.hostName}:${server.port}"; authToken = "tk" }
        for (code in listOf(301, 302, 307)) {
            // A relative Location: against /v0/file/u/, ../u2/ resolves to /v0/file/u2/.
            server.enqueue(MockResponse().setResponseCode(code).setHeader("Location", "../u2/"))
            server.enqueue(MockResponse().setBody("""{"ctrl":{"code":200,"params":{"url":"/v0/file/s/f.png"}}}"""))
            // The relative url in the reply comes back absolute on the client's host.
            assertEquals("http://${http.host}/v0/file/s/f.png", http.upload(byteArrayOf(1, 2, 3), "image/png") {})
            assertEquals("/v0/file/u/", server.takeRequest().path)
            val resent = server.takeRequest()
            // For all three codes the redirected request must still carry the 3-byte body and the
            // token header.
            assertEquals(listOf("/v0/file/u2/", "3", "Token tk"),
                listOf(resent.path, resent.bodySize.toString(), resent.getHeader("X-Tinode-Auth")))
        }
        server.enqueue(MockResponse().setResponseCode(500).setBody("disk full"))
        val error = runCatching { http.upload(byteArrayOf(1), "image/png") {} }.exceptionOrNull()
        // The server's error body reaches the exception message.
        assertTrue(error?.message!!.contains("disk full"))
        server.shutdown()
    }
}
