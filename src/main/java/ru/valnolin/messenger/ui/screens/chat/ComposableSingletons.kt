/*
 * Holds icon lambdas as properties of a single object, so each lambda is built once and the same
 * instance can fill an icon slot in any chat screen composable. Three of the four draw the Close
 * glyph and differ only in label and tint.
 */
package ru.valnolin.messenger.ui.screens.chat

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Singleton-лямбды для Compose, используемые экраном чата.
 */
internal object ComposableSingletons {

    val scrollDownIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.KeyboardArrowDown,
            contentDescription = "Вниз"
        )
    }

    /**
     * Keeps the default icon tint, unlike the two Close variants below.
     */
    val cancelIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, contentDescription = "Закрыть")
    }

    /**
     * The tint is read from MaterialTheme at composition time, so it follows the error color of
     * the theme around the call site.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Удалить",
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * This matches cancelIcon except for the fixed white tint, which does not follow the theme.
     */
    val closeViewerIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.Close,
            contentDescription = "Закрыть",
            tint = Color.White
        )
    }
}
