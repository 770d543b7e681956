/*
 * Shows a chat's peer or group details. load(topic) stores the topic that toggleMute and leave
 * later use, so it must be called first. Info is read at once from the repository. Members are
 * fetched in the background, and only for topics starting with "grp".
 */
package ru.valnolin.messenger.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import ru.valnolin.messenger.data.ChatRepository
import ru.valnolin.messenger.data.ContactInfo

/** A chat's peer or group: name, online state, mute, members (groups), leave. */
@HiltViewModel
class ContactInfoViewModel @Inject constructor(private val repository: ChatRepository) : ViewModel() {
    val info = MutableStateFlow<ContactInfo?>(null)
    val members = MutableStateFlow<List<ContactInfo>>(emptyList())
    /**
     * Empty until load is called.
     */
    private var topic = ""

    fun load(topic: String) {
        this.topic = topic
        info.value = repository.chatInfo(topic)
        // The members' wait has no timeout of its own.
        if (topic.startsWith("grp")) viewModelScope.launch {
            // Waits at most 10 seconds. A timeout (null) or a failed call both end in an empty
            // list.
            members.value = withTimeoutOrNull(10_000) { runCatching { repository.groupMembers(topic) }.getOrNull() }.orEmpty()
        }
    }

    fun toggleMute() {
        // Does nothing until info is loaded.
        val current = info.value ?: return
        viewModelScope.launch {
            // The mute flag in info flips only after the repository call succeeds.
            runCatching { repository.setMuted(topic, !current.isMuted) }
                .onSuccess { info.value = current.copy(isMuted = !current.isMuted) }
        }
    }

    fun leave(onLeft: () -> Unit) {
        // onLeft runs only when leaving succeeds.
        viewModelScope.launch { runCatching { repository.leave(topic) }.onSuccess { onLeft() } }
    }
}
