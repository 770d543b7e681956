package ru.valnolin.messenger.data

import com.google.gson.Gson
import java.io.IOException
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.Continuation
import kotlin.random.Random
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import ru.valnolin.messenger.data.model.AccPacket
import ru.valnolin.messenger.data.model.ClientMsgAcc
import ru.valnolin.messenger.data.model.ClientMsgLogin
import ru.valnolin.messenger.data.model.Credential
import ru.valnolin.messenger.data.model.DescPacket
import ru.valnolin.messenger.data.model.LoginPacket
import ru.valnolin.messenger.data.model.Public
import ru.valnolin.messenger.data.model.ServerMessage

/**
 * OkHttp transport: a WebSocket to ws://HOST/v0/channels (one JSON message a frame), replies
 * matched to requests by id, connection events, and file uploads over HTTP.
 */
class TinodeHttpClient(val apiKey: String) {
    /**
     * One Gson instance both encodes outgoing packets and decodes incoming frames.
     */
    val gson = Gson()
    // Redirects of uploads are followed by UploadCallback, which re-posts the body.
    private val http = OkHttpClient.Builder().followRedirects(false).build()
    /**
     * Maps a request id to the caller waiting for its reply. request() removes its own entry in
     * every case, onMessage removes it when the reply arrives, and dropped fails whatever is still
     * waiting.
     */
    private val pending = ConcurrentHashMap<String, CompletableDeferred<ServerMessage>>()
    /**
     * Unlimited capacity, so trySend from the socket's listener threads always succeeds and no
     * event is dropped.
     */
    private val eventChannel = Channel<ConnectionEvent>(Channel.UNLIMITED)
    /**
     * ws and session are written by connect and disconnect on the caller's thread, and read or
     * cleared from OkHttp's listener threads.
     */
    @Volatile private var ws: WebSocket? = null
    @Volatile private var session: Session? = null

    /** Connection events of the current socket, for one collector. */
    val events: Flow<ConnectionEvent> = eventChannel.receiveAsFlow()
    /** Gets every incoming message, in order, before the request waiting for it resumes. */
    internal var messageHandler: suspend (ServerMessage) -> Unit = {}
    var authenticated = false
    var authToken: String? = null
    var myUid: String? = null
    var host: String? = null

    /**
     * Six random bytes per id. Ids must not repeat among waiting requests, because a second entry
     * with the same id would replace the first in pending.
     */
    fun newId(): String = Random.nextBytes(6).joinToString("", transform = HexByteFormatter)

    /**
     * Opens a new socket (dropping the old one); completes when it is open, which also arrives as
     * ConnectionEvent.Connected.
     */
    fun connect(host: String): CompletableDeferred<Unit> {
        // normalizeFileUrl, withAuth and upload all build their URLs from this host.
        this.host = host
        // The old socket's later onClosed or onFailure comes from a Session that is no longer
        // current, so dropped ignores it.
        ws?.cancel()
        val next = Session()
        // Set before newWebSocket so that the new listener's onOpen passes its `this !== session`
        // check.
        session = next
        ws = http.newWebSocket(Request.Builder().url("ws://$host/v0/channels?apikey=$apiKey").build(), next)
        return next.opened
    }

    fun disconnect() {
        // 1000 is a normal close.
        ws?.close(1000, null)
        // Drops at once with no event, so disconnect reports no Disconnected. The later onClosed
        // finds session already null and does nothing.
        dropped(session, null)
    }

    fun send(msg: Any) {
        // A null ws, or send returning false because the socket is closing, closed or its outgoing
        // queue is full, throws.
        if (ws?.send(gson.toJson(msg)) != true) throw IOException("Нет соединения с сервером")
    }

    /** Sends the message built with a fresh id; returns the first ctrl or meta carrying that id. */
    suspend fun request(build: (String) -> Any): ServerMessage {
        // The id is chosen here and passed to build, so the packet and the pending entry carry the
        // same id.
        val id = newId()
        val reply = CompletableDeferred<ServerMessage>()
        // Registered before sending, so a reply that arrives before await is still caught.
        pending[id] = reply
        try {
            send(build(id))
            // After 15 s this throws a timeout. finally also runs when build or send throws, so no
            // entry is left behind.
            return withTimeout(15_000) { reply.await() }
        } finally {
            pending.remove(id)
        }
    }

    suspend fun login(username: String, password: String) = auth("basic", basic(username, password))

    suspend fun loginToken(token: String) = auth("token", token)

    private suspend fun auth(scheme: String, secret: String) =
        request { ClientMsgLogin(LoginPacket(it, scheme, secret)) }.also {
            // Login keeps credentials only on exactly 200; registration accepts any 2xx.
            if (it.ctrl?.code == 200) {
                keep(it)
                eventChannel.trySend(ConnectionEvent.Authenticated)
            }
        }

    suspend fun register(username: String, password: String, displayName: String) =
        registerWithFullProfile(username, password, displayName, "", "")

    /** acc with login: the new account's session is logged in on success. */
    suspend fun registerWithFullProfile(
        username: String, password: String, displayName: String, email: String, phone: String
    ): ServerMessage {
        val creds = listOf("email" to email, "tel" to phone).filter { it.second.isNotBlank() }
        return request {
            ClientMsgAcc(AccPacket(
                id = it, user = "new", secret = basic(username, password), login = true,
                desc = DescPacket(public = Public(displayName)),
                tags = listOf("basic:$username") + creds.map { (k, v) -> "$k:$v" },
                cred = creds.map { (k, v) -> Credential(k, v) }.ifEmpty { null }
            ))
        }.also { if (it.ctrl?.code in 200..299) keep(it) }
    }

    /**
     * Only overwrites the token or uid the reply actually carries; missing ones keep their old
     * values.
     */
    private fun keep(reply: ServerMessage) = reply.ctrl?.params?.let { p ->
        p.token?.let { authToken = it }
        p.user?.let { myUid = it }
    }

    /**
     * "user:password" as UTF-8 in standard Base64: "bob:pw" becomes "Ym9iOnB3".
     */
    private fun basic(username: String, password: String) =
        Base64.getEncoder().encodeToString("$username:$password".toByteArray())

    /** "/v0/file/s/x" -> "http://HOST/v0/file/s/x"; an absolute url stays. */
    fun normalizeFileUrl(url: String): String =
        if (url.startsWith("http://") || url.startsWith("https://")) url else "http://$host/${url.removePrefix("/")}"

    /** Adds the API key and, once logged in, the token to a request for the server's own host: the headers its file calls want. */
    fun withAuth(builder: Request.Builder): Request.Builder = builder.apply {
        // build() reads the URL already set on the builder, so the builder must have a url or
        // build throws.
        val own = "http://$host/".toHttpUrlOrNull()
        // The key and token go only to the server's own host and port. Any other host, such as an
        // external image, gets no credentials.
        if (build().url.let { it.host == own?.host && it.port == own.port }) {
            header("X-Tinode-APIKey", apiKey)
            // header() replaces any existing value, so calling withAuth twice on a request does
            // not duplicate headers.
            authToken?.let { header("X-Tinode-Auth", "Token $it") }
        }
    }

    /** Uploads the bytes; returns the file's loadable url. */
    suspend fun upload(bytes: ByteArray, mime: String, onProgress: (Float) -> Unit): String =
        suspendCancellableCoroutine {
            // UploadCallback resumes this continuation with the url, following redirects through
            // post.
            post("http://$host/v0/file/u/", bytes, bytes.size.toLong(), mime.toMediaType(), onProgress, it)
        }

    /**
     * Also the entry point for redirect re-posts, so the same bytes and progress callback are sent
     * again.
     */
    internal fun post(
        url: String, bytes: ByteArray, totalBytes: Long, type: MediaType,
        onProgress: (Float) -> Unit, continuation: Continuation<String>
    ) = http.newCall(withAuth(Request.Builder().url(url))
        .post(ProgressRequestBody(type, totalBytes, bytes, onProgress)).build())
        .enqueue(UploadCallback(continuation, this, bytes, totalBytes, type, onProgress))

    /** Forgets [s] if it is the current socket; pending requests fail, [event] is reported. */
    private fun dropped(s: Session?, event: ConnectionEvent?) {
        // Null when there is no socket, and a stale Session after a reconnect; both change
        // nothing.
        if (s == null || s !== session) return
        session = null
        ws = null
        authenticated = false
        // Has no effect if the socket already opened, so only a connect still waiting fails.
        s.opened.completeExceptionally(IOException("Нет соединения с сервером"))
        // Waiting requests fail at once instead of timing out. Each request removes its own entry
        // in its finally.
        pending.values.forEach { it.completeExceptionally(IOException("Соединение потеряно")) }
        // Null only from disconnect.
        event?.let { eventChannel.trySend(it) }
    }

    /** One socket's listener; only the current one's events count. */
    private inner class Session : WebSocketListener() {
        val opened = CompletableDeferred<Unit>()

        override fun onOpen(webSocket: WebSocket, response: Response) {
            // A socket replaced before it opened neither completes the new session's opened nor
            // reports Connected.
            if (this !== session) return
            opened.complete(Unit)
            eventChannel.trySend(ConnectionEvent.Connected)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Gson gives null for an empty frame, which is skipped.
            val msg = gson.fromJson(text, ServerMessage::class.java) ?: return
            // Waits for the handler, so state is updated before the waiting request resumes. The
            // next frame is not read until it returns.
            runBlocking { messageHandler(msg) }
            (msg.ctrl?.id ?: msg.meta?.id)?.let { pending.remove(it)?.complete(msg) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close with a normal close; onClosed follows.
            webSocket.close(1000, null)
        }

        /**
         * Reported only if this is still the current socket.
         */
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) =
            dropped(this, ConnectionEvent.Disconnected(code, reason))

        /**
         * Reported only if this is still the current socket.
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
            dropped(this, ConnectionEvent.Error(t))
    }
}

/** Re-posts the same bytes to the redirect target; a new UploadCallback resumes the same continuation. */
internal suspend fun resendToRedirect(
    client: TinodeHttpClient, bodyBytes: ByteArray, totalBytes: Long, contentType: MediaType,
    url: String, onProgress: (Float) -> Unit, continuation: Continuation<String>
) = client.post(url, bodyBytes, totalBytes, contentType, onProgress, continuation)
