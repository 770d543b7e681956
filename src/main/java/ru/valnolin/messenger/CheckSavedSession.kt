/*
 * Releases the splash early: when the session repository reports no saved session, the keep flag
 * is cleared.
 */
package ru.valnolin.messenger

import kotlin.jvm.internal.Ref

internal suspend fun MainActivity.checkSavedSession(keepSplashOnScreen: Ref.BooleanRef) {
    if (!sessionRepository.hasSavedSession()) {
        keepSplashOnScreen.element = false
    }
}
