/*
 * Click handler for the registration form that holds the shared Compose state of every field,
 * error and availability flag. On each invocation it starts a RegisterSubmitCoroutine in the given
 * scope and passes all of them on unchanged, so the coroutine reads current values when it runs.
 */
package ru.valnolin.messenger.ui.screens.auth

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ru.valnolin.messenger.viewmodel.AuthViewModel

internal class RegisterSubmitAction(
    private val scope: CoroutineScope,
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
) : () -> Unit {
    override fun invoke() {
        // Returns at once, because validation and the network call run later in the launched
        // coroutine, and each click launches a separate one.
        scope.launch(block = RegisterSubmitCoroutine(viewModel, login, loginError, loginAvailable, email, emailError, emailAvailable, phone, phoneError, phoneAvailable, password, passwordError, passwordConfirm, displayName))
    }
}
