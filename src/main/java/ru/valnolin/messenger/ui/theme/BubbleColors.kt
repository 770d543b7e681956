package ru.valnolin.messenger.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Bubble colors for own vs peer messages.
 */
internal data class BubbleColors(
    val own: Color,
    val ownText: Color,
    val peer: Color,
    val peerText: Color,
)
