/*
 * Takes per-event pinch deltas, multiplies the scale by each zoom factor and adds the pan to the
 * offsets. The centroid is ignored.
 */
package ru.valnolin.messenger.ui.screens.chat

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset

/** Applies a pinch/pan step: clamps the scale to [1, 5] and pans only while zoomed in. */
internal class ZoomPanGesture(
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
) : (Offset, Offset, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float) {
        val cur = scale.floatValue
        // For example, a scale of 4 times a zoom of 1.5 gives 6, which is clamped to 5.
        scale.floatValue = (cur * zoom).coerceIn(1f, 5f)
        if (scale.floatValue > 1f) {
            offsetX.floatValue = offsetX.floatValue + pan.x
            offsetY.floatValue = offsetY.floatValue + pan.y
        } else {
            // Once back at 1x, both offsets reset to 0, so the image returns to its unshifted
            // position.
            offsetX.floatValue = 0f
            offsetY.floatValue = 0f
        }
    }
}
