/*
 * Reads one pointer gesture event by event and turns it into centroid, pan and zoom steps for a
 * callback. Pan and zoom are accumulated until their motion exceeds the platform touch slop. From
 * then on, each event's own deltas are reported and its moved changes are consumed, so other
 * pointer handlers see them as taken. The loop ends when no pointer is pressed, or when another
 * handler has already consumed a change.
 */
package ru.valnolin.messenger.ui.screens.chat

import androidx.compose.foundation.gestures.calculateCentroid
import androidx.compose.foundation.gestures.calculateCentroidSize
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChanged
import kotlin.math.abs

/**
 * Tracks pointer events of a pinch gesture and reports centroid, pan and zoom changes
 * to [onGesture] once the motion has passed the touch slop.
 */
internal class PinchZoomTracker(
    private val onGesture: (centroid: Offset, pan: Offset, zoom: Float) -> Unit,
) : suspend (AwaitPointerEventScope) -> Unit {
    // Called only from awaitEachGesture, inside the scope's own restricted coroutine.
    @Suppress("ILLEGAL_RESTRICTED_SUSPENDING_FUNCTION_CALL")
    override suspend fun invoke(scope: AwaitPointerEventScope) {
        var zoom = 1f
        var pan = Offset.Zero
        var pastTouchSlop = false
        val touchSlop = scope.viewConfiguration.touchSlop
        var lockedToPanZoom = false
        var event = scope.awaitPointerEvent()
        // A change consumed elsewhere cancels tracking before anything is reported.
        var canceled = event.changes.any { it.isConsumed }
        while (!canceled) {
            val zoomChange = event.calculateZoom()
            val panChange = event.calculatePan()
            if (!pastTouchSlop) {
                zoom *= zoomChange
                pan += panChange
                val centroidSize = event.calculateCentroidSize(useCurrent = false)
                // Zoom is converted to pixels by scaling its distance from 1 by the pointer
                // spread: a zoom of 1.1 with a centroid size of 100 px gives 10 px of motion.
                val zoomMotion = abs(1 - zoom) * centroidSize
                val panMotion = pan.getDistance()
                if (zoomMotion > touchSlop || panMotion > touchSlop) {
                    pastTouchSlop = true
                    lockedToPanZoom = true
                }
            }
            if (pastTouchSlop && lockedToPanZoom) {
                val centroid = event.calculateCentroid(useCurrent = false)
                onGesture(centroid, panChange, zoomChange)
                event.changes.forEach {
                    if (it.positionChanged()) it.consume()
                }
            }
            // The final event is still reported above before the loop stops.
            if (!event.changes.any { it.pressed }) break
            event = scope.awaitPointerEvent()
            canceled = event.changes.any { it.isConsumed }
        }
    }
}
