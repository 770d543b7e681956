/*
 * Releases the splash once the auth state is anything but Unauthenticated; while it is
 * Unauthenticated, the flag is left unchanged.
 */
package ru.valnolin.messenger

import androidx.compose.runtime.State
import kotlin.jvm.internal.Ref
import ru.valnolin.messenger.data.AuthState

internal suspend fun keepSplashUntilAuthChecked(
    keepSplashOnScreen: Ref.BooleanRef,
    authState: State<AuthState>
) {
    if (authState.value !is AuthState.Unauthenticated) {
        keepSplashOnScreen.element = false
    }
}
