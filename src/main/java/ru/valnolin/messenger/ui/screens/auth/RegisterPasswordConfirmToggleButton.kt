/*
 * Icon button whose click action and icon are both built from the confirm-password visibility
 * state.
 */
package ru.valnolin.messenger.ui.screens.auth

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun RegisterPasswordConfirmToggleButton(passwordConfirmVisible: MutableState<Boolean>) {
    // remember keeps one action across recompositions, bound to the first state passed in.
    val toggleConfirm = remember { RegisterPasswordConfirmToggleAction(passwordConfirmVisible) }
    IconButton(
        onClick = toggleConfirm,
        content = RegisterPasswordConfirmIcon(passwordConfirmVisible),
    )
}
