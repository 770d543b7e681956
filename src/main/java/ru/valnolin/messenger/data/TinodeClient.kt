package ru.valnolin.messenger.data

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import ru.valnolin.messenger.R
import ru.valnolin.messenger.data.model.*

/**
 * The Tinode session: connection to the chosen host, saved auth, and the protocol operations.
 * Incoming messages go through handleServerMessage and come out as [events].
 */
class TinodeClient(context: Context) {
    private val prefs = context.getSharedPreferences("tinode_auth", Context.MODE_PRIVATE)
    val httpClient = TinodeHttpClient(context.getString(R.string.default_api_key))
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    internal val _connectionState = MutableStateFlow(TinodeConnState.Disconnected)
    val connectionState = _connectionState.asStateFlow()
    internal val _myUid = MutableStateFlow<String?>(null)
    var myUid: String? = null
    // Up to 1024 events are buffered for slow collectors before emit suspends.
    internal val _events = MutableSharedFlow<TinodeEvent>(extraBufferCapacity = 1024)
    val events = _events.asSharedFlow()
    /** Emits when the saved token was rejected (the saved auth is already cleared). */
    val unauthorized = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    // Volatile, since it is set by the caller's coroutine and read by the login on the IO scope.
    @Volatile var manualLoginInProgress = false
    /** Push token, sent in hi. */
    var pushToken: String? = null

    internal var meSubsDeferred: CompletableDeferred<List<MetaSub>>? = null
    internal val meSubsMutex = Mutex()
    // Serializes me requests, so a `me` desc reply never completes a pending subscription wait.
    private val meLock = Mutex()
    private val fndMutex = Mutex()
    // One connect at a time: a second one would drop the socket that the first is still opening.
    private val connectLock = Mutex()
    private var fndDeferred: CompletableDeferred<List<ContactInfo>>? = null
    internal val topicMemberDeferreds = ConcurrentHashMap<String, CompletableDeferred<List<ContactInfo>>>()
    // Topics subscribed on the current socket; emptied on every new connect.
    private val subscribed = ConcurrentHashMap.newKeySet<String>()

    val savedHost: String? get() = prefs.getString("host", null)

    init {
        httpClient.messageHandler = { handleServerMessage(it) }
        scope.launch { httpClient.events.collect(ConnectionCollector(this@TinodeClient, this)) }
    }

    /** Connects to [host] and waits for the socket to open; a live socket to it is kept unless [force]. */
    suspend fun connect(host: String, force: Boolean = false): Unit = connectLock.withLock {
        val state = _connectionState.value
        // A socket to the same host that is Connected or Authenticated is kept unless forced.
        if (!force && host == httpClient.host && (state == TinodeConnState.Connected || state == TinodeConnState.Authenticated)) return@withLock
        // A new socket has no subscriptions, so the set is emptied before it opens.
        subscribed.clear()
        _connectionState.value = TinodeConnState.Connecting
        // Opening the socket and leaving Connecting must both finish within 15 s, or a
        // TimeoutCancellationException is thrown.
        withTimeout(15_000) {
            httpClient.connect(host).await()
            // ConnectionCollector has sent hi and left Connecting.
            _connectionState.first { it != TinodeConnState.Connecting }
        }
    }

    fun disconnect() {
        httpClient.disconnect()
        // The state is set at once, without waiting for the close event.
        _connectionState.value = TinodeConnState.Disconnected
    }

    /** hi, with the push token when known; the reply is not awaited. */
    fun sendHiAsync() = runCatching { httpClient.send(ClientMsgHi(HiPacket(httpClient.newId(), dev = pushToken))) }

    // The host is saved with the token, so a restore reconnects to the same server.
    fun saveAuth(token: String?, uid: String?) =
        prefs.edit().putString("token", token).putString("uid", uid).putString("host", httpClient.host).apply()

    fun hasSavedAuth() = prefs.getString("token", null) != null

    // The host is kept, while hasSavedAuth becomes false.
    fun clearAuth() = prefs.edit().remove("token").remove("uid").apply()

    /** Logs in with the saved token, unless there is none or a manual login runs. */
    internal suspend fun autoLoginInternal() {
        val token = prefs.getString("token", null) ?: return
        if (manualLoginInProgress) return
        val ctrl = runCatching { httpClient.loginToken(token) }.getOrNull()?.ctrl ?: return
        if (ctrl.code == 200) {
            httpClient.authenticated = true
            saveAuth(httpClient.authToken, httpClient.myUid)
            myUid = httpClient.myUid
            _myUid.value = myUid
            _connectionState.value = TinodeConnState.Authenticated
        } else if (ctrl.code == 401) {
            // On 401 the token is cleared before emitting; other codes leave it saved.
            clearAuth()
            unauthorized.emit(Unit)
        }
    }

    /** Sends and fails with the server's text on an error code. */
    private suspend fun call(build: (String) -> Any): ServerMessage = httpClient.request(build).also { r ->
        r.ctrl?.takeIf { it.code >= 400 }?.let { throw Exception(it.text ?: "Ошибка ${it.code}") }
    }

    suspend fun subscribe(topic: String) {
        // Once per socket; the topic is added only after success, so a failed sub is tried again
        // next time.
        if (topic in subscribed) return
        call { ClientMsgSub(SubPacket(it, topic)) }
        subscribed += topic
    }

    /** The last [limit] messages arrive as TinodeEvent.NewMessage before this returns. */
    suspend fun getData(topic: String, limit: Int = 50) {
        call { ClientMsgGet(GetPacket(it, topic, "data", GetData(limit))) }
    }

    suspend fun meDesc(): DescPacket? = meLock.withLock {
        subscribe("me")
        call { ClientMsgGet(GetPacket(it, "me", "desc")) }.meta?.desc
    }

    /** The `me` subscriptions (chat list); joins a request already pending. */
    suspend fun meSubs(): List<MetaSub> {
        // Only a still-active request is joined, and its list is returned to this caller too.
        meSubsMutex.withLock { meSubsDeferred?.takeIf { it.isActive } }?.let { return awaitMeTopic(it) }
        return meLock.withLock {
            val deferred = CompletableDeferred<List<MetaSub>>()
            meSubsMutex.withLock { meSubsDeferred = deferred }
            try {
                subscribe("me")
                call { ClientMsgGet(GetPacket(it, "me", "sub")) }
            } catch (e: Exception) {
                // Callers that joined this request fail with the same error.
                deferred.completeExceptionally(e)
                throw e
            }
            awaitMeSubs(deferred)
        }
    }

    /** Users matching [query] ("tag:value", or part of a login/name) through the `fnd` topic. */
    suspend fun searchUsers(query: String): List<ContactInfo> = fndMutex.withLock {
        val deferred = CompletableDeferred<List<ContactInfo>>()
        subscribe("fnd")
        call { ClientMsgSet(SetPacket(it, "fnd", desc = mapOf("public" to query))) }
        // Only now: the reply to an earlier, abandoned search arrives before this set's.
        fndDeferred = deferred
        call { ClientMsgGet(GetPacket(it, "fnd", "sub")) }
        awaitContacts(deferred)
    }

    internal fun processFndResults(meta: MetaPacket) {
        // Only the first reply completes a search; later ones are ignored.
        fndDeferred?.complete(meta.sub.orEmpty().mapNotNull { s ->
            s.user?.let { ContactInfo(it, s.public?.fn ?: it, s.public?.photo, s.online == true) }
        })
    }

    /** Members of a topic; an empty list leaves the wait pending. */
    suspend fun groupMembers(topic: String): List<ContactInfo> {
        val deferred = CompletableDeferred<List<ContactInfo>>()
        topicMemberDeferreds[topic] = deferred
        try {
            subscribe(topic)
            call { ClientMsgGet(GetPacket(it, topic, "sub")) }
            return awaitGroupMembers(deferred)
        } finally {
            // Removes only this call's deferred, not a newer one for the same topic.
            topicMemberDeferreds.remove(topic, deferred)
        }
    }

    /** Publishes text or a Drafty map; returns the message's seq. */
    suspend fun publish(topic: String, content: Any): Int {
        subscribe(topic)
        // Plain strings are sent without a head; maps are marked as Drafty.
        val head = if (content is String) null else mapOf("mime" to "text/x-drafty")
        // 0 when the reply carries no seq.
        return call { ClientMsgPub(PubPacket(it, topic, head = head, content = content)) }.ctrl?.params?.seq ?: 0
    }

    suspend fun deleteMessage(topic: String, seq: Int) {
        call { ClientMsgDel(DelPacket(it, topic, delseq = listOf(DelRange(seq)))) }
    }

    /** what: "read" or "recv"; no reply. */
    fun note(topic: String, what: String, seq: Int) = httpClient.send(ClientMsgNote(NotePacket(topic, what, seq)))

    suspend fun leave(topic: String) {
        call { ClientMsgLeave(LeavePacket(it, topic)) }
        // Unmarked only after the server accepts the leave.
        subscribed -= topic
    }

    /** set: the own name (desc on "me"), a member invite (sub.user), the own mode (sub.mode). */
    suspend fun set(topic: String, desc: DescPacket? = null, sub: SetSub? = null) {
        call { ClientMsgSet(SetPacket(it, topic, desc, sub)) }
    }

    /** Creates a group named [name]; returns its topic. */
    suspend fun createGroup(name: String): String {
        // Subscribing to "new" creates the group; the reply's params carry its topic name.
        val reply = call { ClientMsgSub(SubPacket(it, "new", set = SetPacket(desc = DescPacket(Public(name))))) }
        val topic = reply.ctrl?.params?.topic ?: throw Exception("Группа не создана")
        // The creating sub already subscribes this socket, so no later subscribe is sent.
        subscribed += topic
        return topic
    }
}
