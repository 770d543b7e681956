/*
 * Caps the splash time by clearing the keep flag after a 3000 ms coroutine delay.
 */
package ru.valnolin.messenger

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal suspend fun hideSplashAfterDelay(keepSplashOnScreen: Ref.BooleanRef) {
    delay(3000)
    keepSplashOnScreen.element = false
}
