/*
 * State for one chat screen. On creation it opens the topic. The messages flow comes from
 * repository.messages(topic), and each emission first marks the last message read, then becomes a
 * list with a date Divider before the first message of each local day. Sending, deleting, image
 * upload and read notes run through launchLogged, which logs failures instead of throwing. The UI
 * sets selectedMessage, and executeAction consumes it. uploadProgress is non-null only while
 * sendImage runs.
 */
package ru.valnolin.messenger.viewmodel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request
import ru.valnolin.messenger.MiniPlayerManager
import ru.valnolin.messenger.R
import ru.valnolin.messenger.data.ChatRepository
import ru.valnolin.messenger.data.UiMessage
import ru.valnolin.messenger.data.local.AppDatabase
import ru.valnolin.messenger.di.AppModule
import ru.valnolin.messenger.ui.screens.chat.UiMessageWrapper
import timber.log.Timber

/** What the message action sheet offers. */
enum class MessageActionType { DELETE }

/** The local calendar day of [ms], counted from the epoch. */
private fun epochDay(ms: Long) = (ms + TimeZone.getDefault().getOffset(ms)) / 86_400_000L

/** One chat (topic and title from the route): its messages with date dividers, sending, deleting, read notes. */
@HiltViewModel
class ChatViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val repository: ChatRepository,
    database: AppDatabase,
    savedStateHandle: SavedStateHandle,
) : ViewModel() {
    /**
     * A missing topicName makes checkNotNull throw, so the route must supply it; a missing title
     * falls back to the topic.
     */
    val topic: String = checkNotNull(savedStateHandle["topicName"])
    val title: String = savedStateHandle["topicTitle"] ?: topic

    /** The app's Coil loader: it adds the auth headers the server's files want. */
    val imageLoader = AppModule.provideImageLoader(context, repository.tinodeClient)

    /** The message whose action sheet is open. */
    val selectedMessage = MutableStateFlow<UiMessage?>(null)
    /**
     * Private and mutable; callers see it only through uploadProgress.
     */
    private val progress = MutableStateFlow<Float?>(null)
    /** 0..1 while an image uploads, else null. */
    val uploadProgress: StateFlow<Float?> = progress
    /**
     * Highest seq already reported as read; 0 until the first report.
     */
    private var readSeq = 0

    init {
        // The init block comes before the messages property, so openTopic is launched before the
        // messages flow is built and collected.
        launchLogged("openTopic") { repository.openTopic(topic) }
    }

    /**
     * Eagerly collects from construction until viewModelScope ends, so read notes are sent even
     * when no screen is observing.
     */
    val messages: StateFlow<List<UiMessageWrapper>> = repository.messages(topic)
        .onEach { list -> list.lastOrNull()?.let { markRead(it.seq) } }
        .map { list ->
            buildList {
                // Null makes the first message always get a divider.
                var day: Long? = null
                for (m in list) {
                    val d = epochDay(m.timestamp)
                    // A divider is added whenever the day changes from the previous message.
                    // Messages at 23:50 and 00:10 local time get two dividers, and a day that
                    // recurs after another day gets a second divider.
                    if (d != day) add(UiMessageWrapper.Divider(Date(m.timestamp))).also { day = d }
                    add(UiMessageWrapper.Message(m))
                }
            }
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    private fun markRead(seq: Int) {
        // A repeated or older seq is skipped. With readSeq 5, a last seq of 5 sends nothing and a
        // last seq of 7 sends one note.
        if (seq <= readSeq) return
        // readSeq is set before the request runs, so a failed note is not resent until a higher
        // seq arrives.
        readSeq = seq
        launchLogged("markRead") { repository.markRead(topic, seq) }
    }

    /** "Сегодня", "Вчера" or the date. */
    fun dividerLabel(date: Date): String = when (epochDay(System.currentTimeMillis()) - epochDay(date.time)) {
        0L -> context.getString(R.string.today)
        1L -> context.getString(R.string.yesterday)
        else -> SimpleDateFormat("d MMMM yyyy", Locale("ru")).format(date)
    }

    fun sendText(text: String) {
        // Blank text is dropped; otherwise the trimmed text is sent.
        if (text.isNotBlank()) launchLogged("sendText") { repository.sendText(topic, text.trim()) }
    }

    fun executeAction(type: MessageActionType) {
        // With nothing selected this does nothing. The selection is cleared before the delete
        // starts, which closes the sheet.
        val m = selectedMessage.value ?: return
        selectedMessage.value = null
        when (type) {
            MessageActionType.DELETE -> launchLogged("delete") { repository.deleteMessage(topic, m.seq) }
        }
    }

    /** Uploads the image behind [uri] (picked, or the camera's file) and sends it. */
    fun sendImage(uri: Uri) = launchLogged("sendImage") {
        // Progress shows 0 immediately, before the file is read.
        progress.value = 0f
        try {
            val resolver = context.contentResolver
            // The whole file is read into memory on the IO dispatcher. A null stream throws, and
            // launchLogged logs it.
            val bytes = withContext(Dispatchers.IO) { resolver.openInputStream(uri)!!.use { it.readBytes() } }
            // The MIME type falls back to image/jpeg when the resolver has none. The callback
            // passes upload fractions into progress.
            repository.sendImage(topic, bytes, resolver.getType(uri) ?: "image/jpeg") { progress.value = it }
        } finally {
            // Resets progress after success or failure.
            progress.value = null
        }
    }

    /** Plays the message's audio in the mini player, which can reopen this chat. */
    fun playAudio(m: UiMessage) {
        // Messages without an audio URL are ignored.
        val url = m.audioUrl ?: return
        // Builds a throwaway request only to copy the headers withAuth adds, so the player can
        // fetch the file with the same auth.
        val headers = repository.tinodeClient.httpClient.withAuth(Request.Builder().url(url)).build().headers.toMap()
        MiniPlayerManager.play(context, url, m.audioName ?: "Аудио", topic, title, headers)
    }

    /**
     * Failures are logged under the `what` tag and not rethrown; callers get only the Job.
     */
    private fun launchLogged(what: String, block: suspend () -> Unit) = viewModelScope.launch {
        runCatching { block() }.onFailure { Timber.e(it, what) }
    }
}
