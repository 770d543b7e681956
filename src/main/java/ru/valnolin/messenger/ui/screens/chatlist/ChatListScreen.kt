package ru.valnolin.messenger.ui.screens.chatlist

import android.text.format.DateUtils
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material3.Badge
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.valnolin.messenger.R
import ru.valnolin.messenger.data.ChatItem
import ru.valnolin.messenger.ui.screens.common.Avatar
import ru.valnolin.messenger.viewmodel.ChatListViewModel

/** The user's chats, refreshed each time the list shows; the FAB opens New chat. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatListScreen(
    onOpenChat: (topic: String, title: String) -> Unit,
    onNewChat: () -> Unit,
    onLogout: () -> Unit,
    viewModel: ChatListViewModel = hiltViewModel(),
) {
    val chats by viewModel.chats.collectAsState()
    LaunchedEffect(Unit) { viewModel.refresh() }
    Scaffold(
        topBar = {
            TopAppBar(title = { Text(stringResource(R.string.chats_title)) }, actions = {
                IconButton(onLogout) { Icon(Icons.AutoMirrored.Filled.Logout, stringResource(R.string.profile_logout)) }
            })
        },
        floatingActionButton = {
            FloatingActionButton(onNewChat) { Icon(Icons.Default.Edit, stringResource(R.string.chat_new)) }
        },
    ) { padding ->
        if (chats.isEmpty()) Column(Modifier.fillMaxSize().padding(padding), Arrangement.Center, Alignment.CenterHorizontally) {
            Text(stringResource(R.string.chats_empty), style = MaterialTheme.typography.titleMedium)
            Text(stringResource(R.string.chats_empty_hint), color = MaterialTheme.colorScheme.onSurfaceVariant)
        } else LazyColumn(Modifier.padding(padding)) {
            items(chats, key = { it.topic }) { ChatRow(it) { onOpenChat(it.topic, it.title) } }
        }
    }
}

@Composable
private fun ChatRow(chat: ChatItem, onClick: () -> Unit) = ListItem(
    headlineContent = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(chat.title, Modifier.weight(1f, false), maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (chat.isMuted) Icon(Icons.Default.NotificationsOff, stringResource(R.string.muted), Modifier.padding(start = 4.dp).size(16.dp))
        }
    },
    supportingContent = { Text(chat.lastMessage.orEmpty(), maxLines = 1, overflow = TextOverflow.Ellipsis) },
    leadingContent = { Avatar(chat.title, chat.isOnline) },
    trailingContent = {
        Column(horizontalAlignment = Alignment.End) {
            chat.lastTime?.let { Text(timeText(it), style = MaterialTheme.typography.labelSmall) }
            if (chat.unread > 0) Box(Modifier.padding(top = 4.dp)) { Badge { Text(chat.unread.toString()) } }
        }
    },
    modifier = Modifier.clickable(onClick = onClick),
)

/** Today's messages show the time, older ones the date. */
private fun timeText(ms: Long): String =
    SimpleDateFormat(if (DateUtils.isToday(ms)) "HH:mm" else "dd.MM.yy", Locale.getDefault()).format(Date(ms))
