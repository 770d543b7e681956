package ru.valnolin.messenger

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import timber.log.Timber

/**
 * Plays one audio attachment at a time. While a track is loaded [isVisible] is true and the mini
 * player bar shows above the bottom navigation; [openScreen] returns to the chat it came from.
 */
object MiniPlayerManager {
    /**
     * Compose state, so the bar recomposes on change; the setters are private, so only this object
     * changes them.
     */
    var isVisible by mutableStateOf(false)
        private set
    var title by mutableStateOf("")
        private set
    var isPlaying by mutableStateOf(false)
        private set
    /** Set by the host: opens the chat of (topic, title). */
    var onOpenChat: ((String, String) -> Unit)? = null
    private var player: MediaPlayer? = null
    private var prepared = false
    private var topic = ""
    private var topicTitle = ""

    /** Loads [url] (with the server's auth [headers]) and starts it once prepared. */
    fun play(context: Context, url: String, title: String, topic: String, topicTitle: String, headers: Map<String, String>) {
        // One track at a time: the previous player is released first.
        close()
        val p = MediaPlayer()
        try {
            p.setDataSource(context, Uri.parse(url), headers)
        } catch (e: Exception) {
            Timber.e(e, "Audio $url")
            // close() has already run, so the bar stays hidden when the source cannot be set.
            p.release()
            return
        }
        // prepared is set only here, which is why togglePause does nothing before this.
        p.setOnPreparedListener { prepared = true; it.start(); isPlaying = true }
        // After completion the player stays loaded and the bar stays visible.
        p.setOnCompletionListener { isPlaying = false }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        p.setOnErrorListener { _, what, _ -> Timber.e("Audio error $what"); close(); true }
        p.prepareAsync()
        player = p
        this.title = title
        this.topic = topic
        this.topicTitle = topicTitle
        isVisible = true
    }

    /** Nothing until the track is prepared: it starts by itself then. */
    fun togglePause() {
        val p = player?.takeIf { prepared } ?: return
        if (p.isPlaying) p.pause() else p.start()
        // Read back from the player rather than assumed from the toggle.
        isPlaying = p.isPlaying
    }

    fun openScreen() {
        onOpenChat?.invoke(topic, topicTitle)
    }

    /** Stops playback and hides the bar. */
    fun close() {
        player?.release()
        player = null
        prepared = false
        isPlaying = false
        isVisible = false
    }
}
