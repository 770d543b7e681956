/*
 * A tap callback that flips the shared scale and offsets. The tap position is not used.
 */
package ru.valnolin.messenger.ui.screens.chat

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset

/** Toggles between the reset 1x view and a 3x zoom. */
internal class ZoomResetTap(
    private val scale: MutableFloatState,
    private val offsetX: MutableFloatState,
    private val offsetY: MutableFloatState,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        // Any scale above 1x, even 1.2, resets fully. Only at exactly 1x does the tap zoom to 3x,
        // and it leaves the offsets as they are.
        if (scale.floatValue > 1f) {
            scale.floatValue = 1f; offsetX.floatValue = 0f; offsetY.floatValue = 0f
        } else scale.floatValue = 3f
    }
}
