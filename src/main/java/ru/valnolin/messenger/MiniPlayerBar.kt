/*
 * Draws the mini player row from MiniPlayerManager's Compose state. isPlaying picks the icon and
 * title fills the middle, and both recompose when the manager changes them. A tap on the surface
 * outside the buttons calls onClick; the buttons handle their own taps.
 */
package ru.valnolin.messenger

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** The playing track above the bottom navigation: play/pause, its name (tap: [onClick]) and close. */
@Composable
fun MiniPlayerBar(onClick: () -> Unit, onClose: () -> Unit) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), tonalElevation = 3.dp) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The manager ignores this until the track is prepared, so before that the play icon
            // stays and tapping does nothing.
            IconButton(onClick = MiniPlayerManager::togglePause) {
                if (MiniPlayerManager.isPlaying) Icon(Icons.Default.Pause, "Пауза") else Icon(Icons.Default.PlayArrow, "Играть")
            }
            // weight(1f) takes the width left between the two buttons; a long name is cut to one
            // line with an ellipsis.
            Text(MiniPlayerManager.title, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Only calls the caller's onClose; the bar itself does not stop playback.
            IconButton(onClick = onClose) { Icon(Icons.Default.Close, "Закрыть") }
        }
    }
}
