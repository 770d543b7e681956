/*
 * Shows one of three things under the password fields: the password error in the theme error
 * color, a green match notice, or nothing.
 */
package ru.valnolin.messenger.ui.screens.auth

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

@Composable
internal fun RegisterPasswordMatchMessage(
    passwordError: MutableState<String>,
    passwordConfirm: MutableState<String>,
    password: MutableState<String>,
) {
    // An error wins even if the fields match; both "abc" with no error shows the notice, and both
    // empty shows nothing.
    when {
        passwordError.value.isNotEmpty() ->
            Text(text = passwordError.value, color = MaterialTheme.colorScheme.error)
        passwordConfirm.value.isNotEmpty() && (password.value == passwordConfirm.value) ->
            Text(text = "Пароли совпадают", color = Color(0xFF4CAF50))
        else -> {}
    }
}
