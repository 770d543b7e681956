/*
 * Draws a stateless input row. The caller owns the text and gets every edit through onTextChange,
 * so the field shows only the value passed back in. Attach and send do nothing themselves beyond
 * calling their callbacks, and send stays active even for empty text.
 */
package ru.valnolin.messenger.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.valnolin.messenger.R

/**
 * Kept as one shared top-level lambda for the attach button. Its onSurfaceVariant tint is muted
 * next to the primary-tinted send icon.
 */
private val attachIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.AttachFile,
        contentDescription = "Прикрепить",
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}

/** The chat's input bar: attach, the message field and send. */
@Composable
fun MessageInput(text: String, onTextChange: (String) -> Unit, onSend: () -> Unit, onAttach: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onAttach, content = attachIconContent)
        // weight(1f) gives the field all the width left between the two buttons. It grows to at
        // most four lines and then scrolls.
        TextField(
            text, onTextChange, Modifier.weight(1f), maxLines = 4,
            placeholder = { Text(stringResource(R.string.chat_message_hint)) }
        )
        // The send label comes from string resources, unlike the attach icon's fixed description.
        IconButton(onClick = onSend) {
            Icon(Icons.AutoMirrored.Filled.Send, stringResource(R.string.chat_send), tint = MaterialTheme.colorScheme.primary)
        }
    }
}
