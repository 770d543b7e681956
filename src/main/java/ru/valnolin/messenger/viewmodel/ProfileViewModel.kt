/*
 * Exposes the display name flow and login from the repository. updateName trims the name and sends
 * it in the background, ignoring failures, so the screen changes only when myName emits a new
 * value.
 */
package ru.valnolin.messenger.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.valnolin.messenger.data.ChatRepository

/** The user's display name (editable) and login. */
@HiltViewModel
class ProfileViewModel @Inject constructor(private val repository: ChatRepository) : ViewModel() {
    val myName = repository.myName
    val login = repository.sessionRepository.myLogin

    fun updateName(name: String) {
        viewModelScope.launch { runCatching { repository.updateDisplayName(name.trim()) } }
    }
}
