/*
 * A group-creation form built on UserSearchViewModel, whose search supplies candidate users.
 * toggle keeps the picked members, matched by id. create sends the trimmed name and the member
 * ids, and busy covers the request.
 */
package ru.valnolin.messenger.viewmodel

import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import ru.valnolin.messenger.data.ChatRepository
import ru.valnolin.messenger.data.ContactInfo

/** A new group's name and members picked from the user search. */
@HiltViewModel
class CreateGroupViewModel @Inject constructor(repository: ChatRepository) : UserSearchViewModel(repository) {
    val name = MutableStateFlow("")
    val members = MutableStateFlow<List<ContactInfo>>(emptyList())
    val busy = MutableStateFlow(false)

    fun toggle(user: ContactInfo) {
        val picked = members.value
        // Matching is by id. With [a, b], toggling a gives [b], and toggling c gives [a, b, c].
        members.value = if (picked.any { it.id == user.id }) picked.filter { it.id != user.id } else picked + user
    }

    /** Creates the group and hands its topic and name to [onCreated]. */
    fun create(onCreated: (topic: String, title: String) -> Unit) {
        val title = name.value.trim()
        // busy is true while the request runs and resets after either outcome. A failure keeps the
        // name and members for a retry.
        busy.value = true
        viewModelScope.launch {
            // repository is the protected field of the base class.
            runCatching { repository.createGroup(title, members.value.map { it.id }) }
                .onSuccess { onCreated(it, title) }
            busy.value = false
        }
    }
}
