/*
 * Builds the app theme. Each colour comes from an R.color resource, with the light or dark id
 * chosen by darkTheme. These colours are laid over Material's default light or dark scheme. A
 * BubbleColors set is built the same way and provided through LocalBubbleColors, so chat bubbles
 * read their colours apart from the Material scheme.
 */
package ru.valnolin.messenger.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import ru.valnolin.messenger.R

/** Chat bubble colours of the current theme. */
internal val LocalBubbleColors = staticCompositionLocalOf {
    // This fallback is used only when LocalBubbleColors is read with no ValnolinTheme provider
    // above it.
    BubbleColors(Color(0xFF3390EC), Color.White, Color.White, Color.Black)
}

/**
 * Returns the resolved colour of the dark id when darkTheme is true, else of the light id.
 */
@Composable
private fun pick(darkTheme: Boolean, light: Int, dark: Int) = colorResource(if (darkTheme) dark else light)

/** The app's Material 3 theme; colours come from R.color (the `_dark` variants in dark theme). */
@Composable
fun ValnolinTheme(darkTheme: Boolean = isSystemInDarkTheme(), content: @Composable () -> Unit) {
    // One value serves both onBackground and onSurface.
    val onSurface = pick(darkTheme, R.color.on_surface, R.color.on_surface_dark)
    // copy keeps Material's defaults for every role not set here, for example error.
    val colors = (if (darkTheme) darkColorScheme() else lightColorScheme()).copy(
        primary = pick(darkTheme, R.color.brand_primary, R.color.brand_primary_dark),
        secondary = pick(darkTheme, R.color.brand_secondary, R.color.brand_secondary_dark),
        tertiary = colorResource(R.color.brand_accent),
        background = pick(darkTheme, R.color.background, R.color.background_dark),
        surface = pick(darkTheme, R.color.surface, R.color.surface_dark),
        onBackground = onSurface,
        onSurface = onSurface,
        surfaceVariant = pick(darkTheme, R.color.surface_variant, R.color.surface_variant_dark),
        onSurfaceVariant = pick(darkTheme, R.color.on_surface_variant, R.color.on_surface_variant_dark),
        outline = pick(darkTheme, R.color.outline, R.color.outline_dark),
    )
    val bubbles = BubbleColors(
        own = pick(darkTheme, R.color.bubble_own, R.color.bubble_own_dark),
        ownText = pick(darkTheme, R.color.bubble_own_text, R.color.bubble_own_text_dark),
        peer = pick(darkTheme, R.color.bubble_peer, R.color.bubble_peer_dark),
        peerText = pick(darkTheme, R.color.bubble_peer_text, R.color.bubble_peer_text_dark),
    )
    // The provider wraps MaterialTheme, so content sees the bubble colours and the colour scheme
    // together. The local is static, so a new value recomposes the whole subtree.
    CompositionLocalProvider(LocalBubbleColors provides bubbles) {
        MaterialTheme(colorScheme = colors, typography = Typography, content = content)
    }
}
