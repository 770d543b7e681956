/*
 * Compose screens for starting a chat, all reading one NewChatViewModel. SearchField writes every
 * keystroke to the view model's search, which updates the query and results flows. NewChatScreen
 * reads the query to choose its list: contacts when the query is blank, search results otherwise.
 * ContactsScreen and SearchScreen each show one of the two lists. Every row hands the user's id
 * and name to the open callback.
 */
package ru.valnolin.messenger.ui.screens.newchat

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GroupAdd
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.flow.StateFlow
import ru.valnolin.messenger.R
import ru.valnolin.messenger.data.ContactInfo
import ru.valnolin.messenger.ui.screens.common.BarScreen
import ru.valnolin.messenger.ui.screens.common.ContactRow
import ru.valnolin.messenger.viewmodel.NewChatViewModel
import ru.valnolin.messenger.viewmodel.UserSearchViewModel

/** Contacts and the user search; a picked user opens the p2p chat, whose topic is the user's id. */
@Composable
fun NewChatScreen(
    onNavigateToChat: (topic: String, title: String) -> Unit,
    onOpenCreateGroup: () -> Unit,
    onFindByUsername: () -> Unit,
    onBack: () -> Unit,
    viewModel: NewChatViewModel = hiltViewModel(),
) = BarScreen(stringResource(R.string.chat_new), onBack) { padding ->
    val query by viewModel.query.collectAsState()
    // The query is collected here only to choose the list; SearchField collects the same flow
    // itself.
    Column(Modifier.padding(padding)) {
        // onFindByUsername runs on the keyboard's Search action, not while typing.
        SearchField(viewModel, onFindByUsername)
        TextButton(onOpenCreateGroup, Modifier.padding(horizontal = 8.dp)) {
            Icon(Icons.Default.GroupAdd, null)
            Text("Создать группу", Modifier.padding(start = 8.dp))
        }
        // A query of only spaces counts as blank, so it shows contacts rather than the empty
        // results that search stores for blank text.
        UserList(if (query.isBlank()) viewModel.contacts else viewModel.results, onNavigateToChat)
    }
}

/** The Contacts tab: the user's p2p contacts. */
@Composable
fun ContactsScreen(onOpenChat: (topic: String, title: String) -> Unit, viewModel: NewChatViewModel = hiltViewModel()) =
    UserList(viewModel.contacts, onOpenChat)

/** The Search tab: the user search. */
@Composable
fun SearchScreen(onOpenChat: (topic: String, title: String) -> Unit, viewModel: NewChatViewModel = hiltViewModel()) =
    Column {
        // No onSearch is passed, so the keyboard's Search action calls the default empty lambda.
        SearchField(viewModel)
        UserList(viewModel.results, onOpenChat)
    }

@Composable
internal fun SearchField(viewModel: UserSearchViewModel, onSearch: () -> Unit = {}) {
    val query by viewModel.query.collectAsState()
    // The field shows the stored query, and each edit goes through search, so the text on screen
    // and the search that runs stay in step.
    OutlinedTextField(
        query, viewModel::search, Modifier.fillMaxWidth().padding(8.dp),
        placeholder = { Text("Поиск по имени или логину") },
        leadingIcon = { Icon(Icons.Default.Search, null) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { onSearch() }),
    )
}

@Composable
private fun UserList(users: StateFlow<List<ContactInfo>>, onOpen: (String, String) -> Unit) {
    val list by users.collectAsState()
    // Rows are keyed by id, so ids must be unique within one list or LazyColumn throws.
    LazyColumn { items(list, key = { it.id }) { ContactRow(it, { onOpen(it.id, it.name) }) } }
}
