package ru.valnolin.messenger.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Attach icon held as one shared lambda so the input bar reuses it across recompositions; the tint
 * follows the theme's onSurfaceVariant.
 */
private val attachIconContent: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.AttachFile,
        contentDescription = "Прикрепить",
        modifier = Modifier.size(24.dp),
        tint = MaterialTheme.colorScheme.onSurfaceVariant
    )
}
