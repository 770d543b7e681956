package ru.valnolin.messenger.ui.screens.contactinfo

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ru.valnolin.messenger.R
import ru.valnolin.messenger.ui.screens.common.Avatar
import ru.valnolin.messenger.ui.screens.common.BarScreen
import ru.valnolin.messenger.ui.screens.common.ContactRow
import ru.valnolin.messenger.viewmodel.ContactInfoViewModel

/** A chat's peer or group: name, online state, mute switch, a group's members, leave. */
@Composable
fun ContactInfoScreen(
    topicName: String,
    topicTitle: String,
    onBack: () -> Unit,
    onLeft: () -> Unit,
    viewModel: ContactInfoViewModel = hiltViewModel(),
) {
    LaunchedEffect(topicName) { viewModel.load(topicName) }
    val info by viewModel.info.collectAsState()
    val members by viewModel.members.collectAsState()
    val isGroup = topicName.startsWith("grp")
    val online = info?.isOnline == true
    BarScreen(if (isGroup) "О группе" else "О контакте", onBack) { padding ->
        LazyColumn(Modifier.padding(padding)) {
            item {
                val name = info?.name ?: topicTitle
                ListItem(
                    headlineContent = { Text(name, style = MaterialTheme.typography.titleLarge) },
                    supportingContent = { Text(stringResource(if (online) R.string.chat_online else R.string.chat_offline)) },
                    leadingContent = { Avatar(name, online) },
                )
                ListItem(
                    headlineContent = { Text(stringResource(R.string.muted)) },
                    trailingContent = { Switch(info?.isMuted == true, { viewModel.toggleMute() }) },
                )
                if (isGroup) Text("Участники: ${members.size}", Modifier.padding(16.dp, 8.dp), style = MaterialTheme.typography.titleSmall)
            }
            items(members, key = { it.id }) { ContactRow(it, null) }
            item {
                OutlinedButton({ viewModel.leave(onLeft) }, Modifier.fillMaxWidth().padding(16.dp)) {
                    Text(if (isGroup) "Покинуть группу" else "Удалить чат", color = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
