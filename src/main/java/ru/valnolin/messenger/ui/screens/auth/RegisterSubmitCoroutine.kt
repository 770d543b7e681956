/*
 * Runs one registration attempt: validateForm checks the field states first, and
 * AuthViewModel.registerWithFullProfile is called with values normalized here only if it returns
 * true. Email is trimmed, the phone text goes through cleanPhoneNumber, the display name is
 * trimmed, and login and password are sent as typed. The state objects are read when invoke runs,
 * not when the object is built.
 */
package ru.valnolin.messenger.ui.screens.auth

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope
import ru.valnolin.messenger.util.cleanPhoneNumber
import ru.valnolin.messenger.viewmodel.AuthViewModel

internal class RegisterSubmitCoroutine(
    private val viewModel: AuthViewModel,
    private val login: MutableState<String>,
    private val loginError: MutableState<String>,
    private val loginAvailable: MutableState<Boolean?>,
    private val email: MutableState<String>,
    private val emailError: MutableState<String>,
    private val emailAvailable: MutableState<Boolean?>,
    private val phone: MutableState<TextFieldValue>,
    private val phoneError: MutableState<String>,
    private val phoneAvailable: MutableState<Boolean?>,
    private val password: MutableState<String>,
    private val passwordError: MutableState<String>,
    private val passwordConfirm: MutableState<String>,
    private val displayName: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // displayName is not passed to validateForm, so it never blocks submission, and "  abc  "
        // is sent as "abc".
        if (validateForm(login, loginError, loginAvailable, email, emailError, emailAvailable, phone, phoneError, phoneAvailable, password, passwordError, passwordConfirm)) {
            // A blank display name falls back to the login
            viewModel.registerWithFullProfile(login = login.value, password = password.value, displayName = displayName.value.trim().takeIf { it.isNotBlank() } ?: login.value, email = email.value.trim(), phoneNumber = cleanPhoneNumber(phone.value.text))
        }
    }
}
