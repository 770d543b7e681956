/*
 * Keeps the chat list and each topic's messages in step with the Tinode server. Three collectors
 * started in init drive it. Server events go to onEvent, which writes messages to the database and
 * patches the list. A sign-in, or a socket that authenticates again, runs refreshChats, which
 * rebuilds the list from the `me` subscriptions and subscribes each topic. Sign-out empties the
 * list and the database. Screens read chats, totalUnread and messages(topic); the last is a
 * database query mapped to UiMessage, with sender names from the names cache.
 */
package ru.valnolin.messenger.data

import java.time.Instant
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.valnolin.messenger.data.local.AppDatabase
import ru.valnolin.messenger.data.local.MessageDao
import ru.valnolin.messenger.data.local.MessageEntity
import ru.valnolin.messenger.data.model.DataPacket
import ru.valnolin.messenger.data.model.DescPacket
import ru.valnolin.messenger.data.model.Public
import ru.valnolin.messenger.data.model.SetSub

/**
 * Chats and messages: the chat list from the `me` topic kept live by TinodeEvent, and each
 * topic's messages written to the database and read back from it.
 */
class ChatRepository(val tinodeClient: TinodeClient, database: AppDatabase, val sessionRepository: SessionRepository) {
    private val dao = database.messageDao()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val _chats = MutableStateFlow<List<ChatItem>>(emptyList())
    val chats: StateFlow<List<ChatItem>> = _chats.asStateFlow()
    /**
     * Started eagerly, so the sum is current even with no collector; chats with 2 and 3 unread
     * give 5.
     */
    val totalUnread: StateFlow<Int> = _chats.map { l -> l.sumOf { it.unread } }.stateIn(scope, SharingStarted.Eagerly, 0)
    private val _myName = MutableStateFlow<String?>(null)
    val myName: StateFlow<String?> = _myName.asStateFlow()
    // Display names by user id (p2p topics, searches, members) and the last seq seen per topic.
    private val names = ConcurrentHashMap<String, String>()
    private val lastSeq = ConcurrentHashMap<String, Int>()
    /**
     * Read on every use rather than cached, so it follows the uid set at login; it is null before
     * then.
     */
    private val me get() = tinodeClient.httpClient.myUid
    private val refreshLock = Mutex()

    init {
        // runCatching per event keeps one failing event from ending the collection.
        scope.launch { tinodeClient.events.collect { runCatching { onEvent(it) } } }
        scope.launch {
            // Holds the previous state, so the database is cleared only when a signed-in user
            // signs out, not for the Unauthenticated value that SessionRepository starts with.
            var signedIn = false
            sessionRepository.authState.collect {
                // Runs in its own coroutine so this collector is not held up; a failed refresh is
                // dropped.
                if (it == AuthState.Authenticated) scope.launch { runCatching { refreshChats() } }
                else {
                    _chats.value = emptyList()
                    // Signed out: the next user's topics must not show these messages.
                    if (signedIn) db { clearAll() }
                }
                signedIn = it == AuthState.Authenticated
            }
        }
        // A new socket starts with no topic attached: once it logs in again, the chats are subscribed anew.
        scope.launch {
            tinodeClient.connectionState.collect {
                // A fresh login can fire both this and the authState collector, but refreshLock
                // runs the two refreshes one after the other and subscribe skips topics already
                // subscribed.
                if (it == TinodeConnState.Authenticated && sessionRepository.authState.value == AuthState.Authenticated)
                    scope.launch { runCatching { refreshChats() } }
            }
        }
    }

    /** Serialized, so a later refresh never ends before an earlier one. */
    suspend fun refreshChats() = refreshLock.withLock {
        tinodeClient.meDesc()?.public?.fn?.let { _myName.value = it }
        val subs = tinodeClient.meSubs()
        // Subscriptions without a topic are skipped. Unread is seq minus read, floored at 0: seq
        // 12 and read 9 give 3, and a missing read gives 12. Muted means the want mode contains N,
        // as in setMuted's "JRWN". Group chats are topics starting with "grp".
        _chats.value = subs.mapNotNull { s ->
            val topic = s.topic ?: return@mapNotNull null
            val title = s.public?.fn ?: topic
            names[topic] = title
            val seq = s.seq ?: 0
            // maxOf keeps a seq already seen in a live message from being lowered by an older
            // subscription reply.
            lastSeq[topic] = maxOf(lastSeq[topic] ?: 0, seq)
            val last = db { last(topic) }
            ChatItem(topic, title, last?.let(::preview), last?.ts, maxOf(0, seq - (s.read ?: 0)),
                s.online == true, s.acs?.want?.contains("N") == true, topic.startsWith("grp"))
        }
        // Subscribed topics get live messages; a missing last message is fetched.
        for (s in subs) runCatching {
            // A null topic throws here, and runCatching skips only that subscription.
            val topic = s.topic!!
            tinodeClient.subscribe(topic)
            // If the database's last seq is behind the server's, for example 40 against 42, only
            // the newest message is fetched; it arrives through onData, which updates the preview.
            if ((db { last(topic) }?.seq ?: 0) < (s.seq ?: 0)) tinodeClient.getData(topic, 1)
        }
    }

    fun messages(topic: String): Flow<List<UiMessage>> = dao.messages(topic).map { list ->
        list.map { m ->
            val own = m.from == me
            // The own name is read when each list is mapped, and others come from the names cache,
            // falling back to the raw user id. A name learned later shows only when the database
            // emits again.
            UiMessage(m.topic, m.seq, m.from, (if (own) _myName.value else names[m.from]) ?: m.from, m.text,
                m.ts, own, m.imageUrl, m.audioUrl, m.audioName, m.read)
        }
    }

    /** Subscribes and loads the history into the database. */
    suspend fun openTopic(topic: String) {
        tinodeClient.subscribe(topic)
        tinodeClient.getData(topic)
    }

    /**
     * publish gives 0 when the reply carries no seq, and that 0 is then sent as the read mark.
     */
    suspend fun sendText(topic: String, text: String) = read(topic, tinodeClient.publish(topic, text))

    /** Uploads the image and sends it as a Drafty IM entity. */
    suspend fun sendImage(topic: String, bytes: ByteArray, mime: String, onProgress: (Float) -> Unit) {
        val http = tinodeClient.httpClient
        val ref = http.upload(bytes, mime, onProgress).removePrefix("http://${http.host}")
        // The file name comes from the MIME subtype: "image/png" gives "image.png".
        val data = mapOf("mime" to mime, "ref" to ref, "name" to "image." + mime.substringAfter('/'), "size" to bytes.size)
        // A one-space text with a one-character span at 0 pointing to entity 0, the IM entity.
        // toEntity reads that first entity back, and trimming turns the space into empty text.
        read(topic, tinodeClient.publish(topic, mapOf(
            "txt" to " ", "fmt" to listOf(mapOf("at" to 0, "len" to 1, "key" to 0)), "ent" to listOf(mapOf("tp" to "IM", "data" to data)))))
    }

    // Own message: the chat is read up to it.
    private fun read(topic: String, seq: Int) {
        // runCatching keeps a failed read note from failing a send that has already gone through.
        runCatching { tinodeClient.note(topic, "read", seq) }
    }

    suspend fun deleteMessage(topic: String, seq: Int) {
        tinodeClient.deleteMessage(topic, seq)
        // Removed locally only after the server accepts; if the server call throws, the row stays.
        db { delete(topic, seq) }
    }

    suspend fun markRead(topic: String, seq: Int) {
        tinodeClient.note(topic, "read", seq)
        // Unread becomes the last known seq minus this one: lastSeq 20 and read up to 17 give 3.
        // With no lastSeq it uses seq itself, which gives 0.
        update(topic) { it.copy(unread = maxOf(0, (lastSeq[topic] ?: seq) - seq)) }
    }

    /**
     * Found names are cached for sender labels in messages().
     */
    suspend fun searchUsers(query: String): List<ContactInfo> =
        tinodeClient.searchUsers(query).onEach { names[it.id] = it.name }

    /** The p2p chats of `me`. */
    suspend fun contacts(): List<ContactInfo> = tinodeClient.meSubs().mapNotNull { s ->
        s.topic?.takeIf { it.startsWith("usr") }?.let {
            ContactInfo(it, s.public?.fn ?: it, s.public?.photo, s.online == true, s.acs?.want?.contains("N") == true)
        }
    }

    suspend fun createGroup(name: String, memberIds: List<String>): String {
        val topic = tinodeClient.createGroup(name)
        // Invites go out one by one; one failure throws and stops the rest, after the group
        // already exists.
        memberIds.forEach { tinodeClient.set(topic, sub = SetSub(user = it)) }
        // A failed refresh is ignored, so the new topic is still returned.
        runCatching { refreshChats() }
        return topic
    }

    suspend fun groupMembers(topic: String): List<ContactInfo> =
        tinodeClient.groupMembers(topic).onEach { names[it.id] = it.name }

    suspend fun setMuted(topic: String, muted: Boolean) {
        // "JRWN" contains the N that refreshChats reads as muted.
        tinodeClient.set(topic, sub = SetSub(mode = if (muted) "JRWN" else "JRWPS"))
        update(topic) { it.copy(isMuted = muted) }
    }

    suspend fun leave(topic: String) {
        tinodeClient.leave(topic)
        // Removed from the list only after the server accepts the leave.
        _chats.update { l -> l.filter { it.topic != topic } }
    }

    suspend fun updateDisplayName(name: String) {
        tinodeClient.set("me", DescPacket(Public(name)))
        _myName.value = name
    }

    /** Name, online and muted state of a chat (the p2p peer or the group). */
    fun chatInfo(topic: String): ContactInfo? =
        _chats.value.find { it.topic == topic }?.let { ContactInfo(it.topic, it.title, null, it.isOnline, it.isMuted) }

    /**
     * Every database call goes through here, on the IO dispatcher.
     */
    private suspend fun <T> db(query: MessageDao.() -> T): T = withContext(Dispatchers.IO) { dao.query() }

    private fun update(topic: String, change: (ChatItem) -> ChatItem) =
        _chats.update { l -> l.map { if (it.topic == topic) change(it) else it } }

    private suspend fun onEvent(event: TinodeEvent) {
        when (event) {
            is TinodeEvent.NewMessage -> onData(event.data)
            is TinodeEvent.Info -> event.data.let {
                val uid = me
                // Only read notes from another user are passed to markRead, together with the own
                // uid.
                if (it.what == "read" && it.topic != null && uid != null && it.from != uid) db { markRead(it.topic, uid, it.seq) }
            }
            is TinodeEvent.Presence -> event.data.let { p ->
                val topic = p.topic ?: return
                // On and off notes patch the chat named by src. A del note with a seq removes one
                // message; without one, the topic is cleared and its history reloaded.
                when (p.what) {
                    "on", "off" -> update(p.src ?: return) { it.copy(isOnline = p.what == "on") }
                    "del" -> if (p.seq != null) db { delete(topic, p.seq) } else {
                        db { clear(topic) }
                        // The reload runs in its own coroutine so event handling does not wait on
                        // the network.
                        scope.launch { runCatching { tinodeClient.getData(topic) } }
                    }
                }
            }
            else -> {}
        }
    }

    private suspend fun onData(d: DataPacket) {
        val topic = d.topic ?: return
        val m = toEntity(topic, d)
        db { insert(m) }
        // A message for an unknown topic is stored, and the list is rebuilt, which takes the
        // preview from the database.
        if (_chats.value.none { it.topic == topic }) {
            scope.launch { runCatching { refreshChats() } }
            return
        }
        val prev = lastSeq[topic] ?: 0
        // Older messages, such as history pages, leave the preview and unread alone. A seq equal
        // to the last one refreshes the preview without counting as unread.
        if (d.seq < prev) return
        lastSeq[topic] = d.seq
        update(topic) {
            // An own message resets unread to 0.
            val unread = if (m.from == me) 0 else if (d.seq > prev) it.unread + 1 else it.unread
            it.copy(lastMessage = preview(m), lastTime = m.ts, unread = unread)
        }
    }

    private fun preview(m: MessageEntity) = when {
        m.imageUrl != null -> "Фото"
        m.audioUrl != null -> "Аудио"
        else -> m.text
    }

    /** Text, or the first Drafty entity: IM -> imageUrl, AU -> audioUrl/audioName. */
    private fun toEntity(topic: String, d: DataPacket): MessageEntity {
        // An ISO-8601 timestamp in milliseconds; a missing or unparsable one becomes the current
        // time.
        val ts = d.ts?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() } ?: System.currentTimeMillis()
        val content = d.content
        if (content == null || !content.isJsonObject)
            // Content that is not a JSON object gives text only when it is a primitive, otherwise
            // empty text.
            return MessageEntity(topic, d.seq, d.from ?: "", ts, content?.takeIf { it.isJsonPrimitive }?.asString ?: "")
        val drafty = content.asJsonObject
        val ent = drafty.getAsJsonArray("ent")?.firstOrNull()?.asJsonObject
        val tp = ent?.get("tp")?.asString
        val data = ent?.getAsJsonObject("data")
        // The first entity's ref is passed to normalizeFileUrl.
        val ref = data?.get("ref")?.asString?.let { tinodeClient.httpClient.normalizeFileUrl(it) }
        // The image URL is kept only for IM and the audio URL and name only for AU; other entity
        // types keep just the text.
        return MessageEntity(topic, d.seq, d.from ?: "", ts, drafty.get("txt")?.asString?.trim() ?: "",
            ref.takeIf { tp == "IM" }, ref.takeIf { tp == "AU" }, data?.get("name")?.asString.takeIf { tp == "AU" })
    }
}
