package ru.valnolin.messenger.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope
import kotlin.text.take

/**
 * Slot for Coil's loading state; kept as a top-level value so the same lambda instance is passed
 * on every recomposition instead of a new one per bubble.
 */
private val loadingLambda: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit =
    loadingPlaceholder

/**
 * Error slot: a fixed-height box that stays tappable and passes the failure, possibly null when
 * the result has no throwable, to errorClickAction.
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
                // Only shown when the failure carries a message; capped at 50 characters so a long
                // exception text cannot stretch the fixed 100 dp box.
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
