/*
 * Draws one chat message as a rounded Compose bubble, with pictures loaded through Coil. The two
 * top-level lambdas are given to SubcomposeAsyncImage as its loading and error slots, so every
 * bubble shares the same instances. MessageBubble takes its palette from LocalBubbleColors and
 * picks side and colours from isOwn. It then stacks the optional sender, image, audio row and
 * text, with the time last, in one column. User actions leave only through the callbacks it
 * receives.
 */
package ru.valnolin.messenger.ui.components

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImage
import coil.compose.SubcomposeAsyncImageScope
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.text.take
import ru.valnolin.messenger.data.UiMessage
import ru.valnolin.messenger.ui.theme.LocalBubbleColors
import timber.log.Timber

/** What tapping a failed image does: only logs the cause. */
private fun errorClickAction(throwable: Throwable?): () -> Unit = { Timber.w(throwable, "Image load failed") }

/**
 * While Coil fetches, a 100 dp square with a small spinner gives the bubble a size before the
 * picture arrives.
 */
private val loadingLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
    Box(Modifier.size(100.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(Modifier.size(24.dp)) }
}

/**
 * On failure a full-width 100 dp strip replaces the picture. Tapping it only logs through
 * errorClickAction and does not retry. state.result may be null, and then only the generic line
 * shows.
 */
private val errorLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Error) -> Unit =
    { state ->
        val throwable = state.result?.throwable
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .clickable(onClick = errorClickAction(throwable)),
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "Ошибка загрузки",
                    color = Color.Gray,
                    style = MaterialTheme.typography.bodySmall
                )
                // The error message is cut to its first 50 characters, so a 120-character message
                // shows 50. No second line appears when the message is null.
                throwable?.message?.let { message ->
                    Text(
                        text = message.take(50),
                        modifier = Modifier.padding(top = 4.dp),
                        color = Color.Red,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }
    }

/**
 * One message: own ones right in the own colours with a read mark, the peer's left (with the
 * sender in groups); an image (tap opens it), an audio play control, the text and the time.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(
    message: UiMessage,
    imageLoader: ImageLoader,
    onLongClick: () -> Unit,
    onImageClick: (String) -> Unit,
    onPlayAudio: (UiMessage) -> Unit,
) {
    val colors = LocalBubbleColors.current
    val own = message.isOwn
    // The audio row, the text and the time all use textColor, so each side keeps contrast with its
    // own background.
    val textColor = if (own) colors.ownText else colors.peerText
    Box(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 2.dp),
        contentAlignment = if (own) Alignment.CenterEnd else Alignment.CenterStart
    ) {
        // The width is capped at 280 dp. Clip comes before background so the colour takes the
        // rounded shape, and padding comes last so it sits inside the colour. combinedClickable
        // needs an onClick, and the empty one leaves only long press active.
        Column(
            Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(12.dp))
                .background(if (own) colors.own else colors.peer)
                .combinedClickable(onLongClick = onLongClick, onClick = {})
                .padding(8.dp)
        ) {
            // The name shows only for peer messages whose topic starts with "grp". A peer message
            // in "grpA" shows it, but your own message there does not.
            if (!own && message.topic.startsWith("grp")) {
                Text(message.senderName, color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
            }
            // The picture is capped at 240 dp high. A tap passes its URL to onImageClick, and a
            // long press calls the same onLongClick as the bubble.
            message.imageUrl?.let { url ->
                SubcomposeAsyncImage(
                    model = url, contentDescription = "Изображение", imageLoader = imageLoader,
                    modifier = Modifier.heightIn(max = 240.dp).combinedClickable(onLongClick = onLongClick) { onImageClick(url) },
                    loading = loadingLambda, error = errorLambda
                )
            }
            // The row appears whenever audioUrl is non-null, but the URL is not read here:
            // onPlayAudio receives the whole message.
            message.audioUrl?.let {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = { onPlayAudio(message) }) {
                        Icon(Icons.Default.PlayArrow, "Воспроизвести", tint = textColor)
                    }
                    Text(message.audioName ?: "Аудио", color = textColor)
                }
            }
            // Blank text, as in an image-only message, is skipped, so no empty line is drawn.
            if (message.text.isNotBlank()) Text(message.text, color = textColor)
            // The timestamp is read as epoch milliseconds and shown as HH:mm in the default
            // locale. Own messages add " ✓", or " ✓✓" once isRead is true, so a read own message
            // at 14:05 shows "14:05 ✓✓". Peer messages add nothing.
            Text(
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(message.timestamp)) +
                    if (!own) "" else if (message.isRead) " ✓✓" else " ✓",
                Modifier.align(Alignment.End),
                color = textColor.copy(alpha = 0.7f), style = MaterialTheme.typography.labelSmall
            )
        }
    }
}
