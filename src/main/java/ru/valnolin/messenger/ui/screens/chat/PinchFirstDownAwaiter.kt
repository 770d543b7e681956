package ru.valnolin.messenger.ui.screens.chat

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerInputChange

/**
 * Waits for the first pointer down of a pinch-zoom gesture.
 */
internal class PinchFirstDownAwaiter : suspend (AwaitPointerEventScope) -> PointerInputChange {
    /**
     * Suspends until a pointer goes down; the tap position is not used here.
     */
    // Called only from awaitEachGesture, inside the scope's own restricted coroutine.
    @Suppress("ILLEGAL_RESTRICTED_SUSPENDING_FUNCTION_CALL")
    override suspend fun invoke(scope: AwaitPointerEventScope): PointerInputChange =
        scope.awaitFirstDown()
}
