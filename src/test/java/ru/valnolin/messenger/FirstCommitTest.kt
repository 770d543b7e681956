/*
 * Robolectric unit tests for three pieces. They check ProgressRequestBody's reported fractions,
 * and the zoom-pan and reset-tap handlers acting on three shared float states. They also load a
 * string resource.
 */
package ru.valnolin.messenger

import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.geometry.Offset
import okhttp3.MediaType.Companion.toMediaType
import okio.Buffer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.valnolin.messenger.data.ProgressRequestBody
import ru.valnolin.messenger.ui.screens.chat.ZoomPanGesture
import ru.valnolin.messenger.ui.screens.chat.ZoomResetTap

/** First-commit pieces that compile alone, under Robolectric so the resource table and manifest load too. */
@RunWith(RobolectricTestRunner::class)
class FirstCommitTest {
    /**
     * Writes `size` bytes with the declared total, checks they arrive unchanged, and returns the
     * fractions reported on the way.
     */
    private fun progress(size: Int, total: Long = size.toLong()): List<Float> {
        val bytes = ByteArray(size) { it.toByte() }
        val seen = mutableListOf<Float>()
        val sink = Buffer()
        ProgressRequestBody("image/png".toMediaType(), total, bytes) { seen += it }.writeTo(sink)
        assertArrayEquals(bytes, sink.readByteArray())
        return seen
    }

    @Test fun progressCappedPerChunkAndOneAtTheEnd() {
        // These cases show progress reported after each 32768-byte chunk, capped at 0.99 until the
        // end, then a final 1. With 65536 bytes, the second chunk would be 1.0 and is capped at
        // 0.99.
        assertEquals(listOf(0.5f, 0.99f, 1f), progress(65536))
        // With 70000 bytes, the third chunk reaches 70000/70000 and is capped at 0.99 before the
        // closing 1.
        assertEquals(listOf(32768f / 70000, 65536f / 70000, 0.99f, 1f), progress(70000))
        // An empty body reports only the final 1.
        assertEquals(listOf(1f), progress(0))
    }

    /**
     * 40000 bytes make two chunks (32768 and 7232). A total of 0 yields 0 for each chunk, then 1.
     */
    @Test fun progressZeroWithZeroTotal() = assertEquals(listOf(0f, 0f, 1f), progress(40000, 0))

    /**
     * JUnit creates a new instance for each test, so every test starts at scale 1 with zero
     * offsets.
     */
    private val scale = mutableFloatStateOf(1f)
    private val x = mutableFloatStateOf(0f)
    private val y = mutableFloatStateOf(0f)
    private fun state() = listOf(scale.floatValue, x.floatValue, y.floatValue)

    /**
     * At scale 1 panning is ignored. At scale 2 the pan adds its offset. 2×4=8 is clamped to 5.
     * 5×0.1=0.5 is clamped to 1, which also clears the offsets.
     */
    @Test fun zoomPanClampsScaleAndPansOnlyWhileZoomed() {
        val gesture = ZoomPanGesture(scale, x, y)
        gesture(Offset.Zero, Offset(5f, 5f), 1f)
        assertEquals(listOf(1f, 0f, 0f), state())
        gesture(Offset.Zero, Offset(3f, 4f), 2f)
        assertEquals(listOf(2f, 3f, 4f), state())
        gesture(Offset.Zero, Offset(1f, 1f), 4f)
        assertEquals(listOf(5f, 4f, 5f), state())
        gesture(Offset.Zero, Offset(1f, 1f), 0.1f)
        assertEquals(listOf(1f, 0f, 0f), state())
    }

    /**
     * A tap at scale 1 zooms to 3. A tap at any other scale (here 1.5) returns to 1 and clears the
     * offsets.
     */
    @Test fun zoomResetTapTogglesOneAndThree() {
        val tap = ZoomResetTap(scale, x, y)
        tap(Offset.Zero)
        assertEquals(listOf(3f, 0f, 0f), state())
        scale.floatValue = 1.5f; x.floatValue = 7f; y.floatValue = -2f
        tap(Offset.Zero)
        assertEquals(listOf(1f, 0f, 0f), state())
    }

    @Test fun resourceTableLoads() =
        assertEquals("Чаты", RuntimeEnvironment.getApplication().getString(R.string.nav_chats))
}
