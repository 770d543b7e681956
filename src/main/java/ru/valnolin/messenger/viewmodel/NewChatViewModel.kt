package ru.valnolin.messenger.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.valnolin.messenger.data.ChatRepository
import ru.valnolin.messenger.data.ContactInfo

/** A user search over the `fnd` topic; a newer query cancels the one still running. */
abstract class UserSearchViewModel(protected val repository: ChatRepository) : ViewModel() {
    val query = MutableStateFlow("")
    val results = MutableStateFlow<List<ContactInfo>>(emptyList())
    private var job: Job? = null

    /**
     * The query updates at once, and the running search is cancelled before the next one starts.
     */
    fun search(text: String) {
        query.value = text
        job?.cancel()
        job = viewModelScope.launch {
            // Blank text clears results without a request. ensureActive rethrows when this job was
            // cancelled by a newer query, so a stale empty list never overwrites newer results.
            results.value = if (text.isBlank()) emptyList()
            else runCatching { repository.searchUsers(text.trim()) }.getOrElse { ensureActive(); emptyList() }
        }
    }
}

/** The user's contacts and the user search (New chat, Contacts and Search tabs). */
@HiltViewModel
class NewChatViewModel @Inject constructor(repository: ChatRepository) : UserSearchViewModel(repository) {
    val contacts = MutableStateFlow<List<ContactInfo>>(emptyList())

    init {
        // Contacts load once, at creation; a failure leaves the list empty.
        viewModelScope.launch { runCatching { contacts.value = repository.contacts() } }
    }
}
