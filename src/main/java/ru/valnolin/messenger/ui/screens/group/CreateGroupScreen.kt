package ru.valnolin.messenger.ui.screens.group

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ru.valnolin.messenger.ui.screens.common.BarScreen
import ru.valnolin.messenger.ui.screens.common.ContactRow
import ru.valnolin.messenger.ui.screens.newchat.SearchField
import ru.valnolin.messenger.viewmodel.CreateGroupViewModel

/** A group's name and members (picked ones first, then the search results); "Создать" opens it. */
@Composable
fun CreateGroupScreen(
    onCreated: (topic: String, title: String) -> Unit,
    onBack: () -> Unit,
    viewModel: CreateGroupViewModel = hiltViewModel(),
) {
    val name by viewModel.name.collectAsState()
    val members by viewModel.members.collectAsState()
    val results by viewModel.results.collectAsState()
    val busy by viewModel.busy.collectAsState()
    BarScreen("Новая группа", onBack, {
        TextButton({ viewModel.create(onCreated) }, enabled = name.isNotBlank() && members.isNotEmpty() && !busy) { Text("Создать") }
    }) { padding ->
        Column(Modifier.padding(padding)) {
            OutlinedTextField(name, { viewModel.name.value = it }, Modifier.fillMaxWidth().padding(8.dp),
                label = { Text("Название группы") }, singleLine = true)
            SearchField(viewModel)
            LazyColumn {
                items(members + results.filter { r -> members.none { it.id == r.id } }, key = { it.id }) { user ->
                    ContactRow(user, { viewModel.toggle(user) }) {
                        if (user in members) Icon(Icons.Default.CheckCircle, "Выбран")
                    }
                }
            }
        }
    }
}
