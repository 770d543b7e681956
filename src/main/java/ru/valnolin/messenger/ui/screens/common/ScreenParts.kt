package ru.valnolin.messenger.ui.screens.common

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.valnolin.messenger.R
import ru.valnolin.messenger.data.ContactInfo

/** A round initial with the online dot (R.color.online) at its corner. */
@Composable
fun Avatar(name: String, online: Boolean) {
    Box(Modifier.size(44.dp)) {
        Box(Modifier.size(44.dp).background(MaterialTheme.colorScheme.primaryContainer, CircleShape), Alignment.Center) {
            Text(name.take(1).uppercase(), style = MaterialTheme.typography.titleMedium)
        }
        if (online) Box(Modifier.size(12.dp).align(Alignment.BottomEnd).background(colorResource(R.color.online), CircleShape))
    }
}

/** A user with online state; [trailing] holds e.g. a selection mark. */
@Composable
fun ContactRow(user: ContactInfo, onClick: (() -> Unit)?, trailing: @Composable () -> Unit = {}) = ListItem(
    headlineContent = { Text(user.name) },
    supportingContent = { Text(stringResource(if (user.isOnline) R.string.chat_online else R.string.chat_offline)) },
    leadingContent = { Avatar(user.name, user.isOnline) },
    trailingContent = trailing,
    modifier = onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier,
)

/** A screen under a top bar with [title], a back arrow and [actions]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BarScreen(title: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}, content: @Composable (PaddingValues) -> Unit) =
    Scaffold(topBar = {
        TopAppBar({ Text(title) }, navigationIcon = { IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Назад") } }, actions = actions)
    }, content = content)
