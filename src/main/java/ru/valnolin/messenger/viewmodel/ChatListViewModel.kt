package ru.valnolin.messenger.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.valnolin.messenger.data.ChatRepository

/** The `me` topic's chats and their total unread count (the Chats tab badge). */
@HiltViewModel
class ChatListViewModel @Inject constructor(private val repository: ChatRepository) : ViewModel() {
    val chats = repository.chats
    val totalUnread = repository.totalUnread

    /**
     * Errors are dropped; chats keeps its last value.
     */
    fun refresh() {
        viewModelScope.launch { runCatching { repository.refreshChats() } }
    }
}
