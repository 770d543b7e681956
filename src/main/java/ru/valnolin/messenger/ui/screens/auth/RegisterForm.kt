/*
 * Registration form rules: three regexes define a valid login, email and phone. validateForm
 * checks each field against its regex and the server's availability answer and writes one message
 * per field. Two helpers let the confirmation field's eye icon and its toggle share one visibility
 * state.
 */
package ru.valnolin.messenger.ui.screens.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue
import ru.valnolin.messenger.util.cleanPhoneNumber

/**
 * Latin letters, digits and underscore only, at least three of them: "ivan_1" passes, while "iv"
 * and "иван" fail.
 */
internal val LOGIN_FORM = Regex("[A-Za-z0-9_]{3,}")
internal val EMAIL_FORM = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
/**
 * A plus followed by 10 to 15 digits: "+79991234567" has 11 digits and passes.
 */
internal val PHONE_FORM = Regex("\\+\\d{10,15}")

/**
 * Sets each field's error ("" when it passes) and returns whether all pass. A value the server
 * reported taken (availability false) fails too. The texts are those of R.string.register_* (no
 * context here).
 */
internal fun validateForm(
    login: MutableState<String>, loginError: MutableState<String>, loginAvailable: MutableState<Boolean?>,
    email: MutableState<String>, emailError: MutableState<String>, emailAvailable: MutableState<Boolean?>,
    phone: MutableState<TextFieldValue>, phoneError: MutableState<String>, phoneAvailable: MutableState<Boolean?>,
    password: MutableState<String>, passwordError: MutableState<String>, passwordConfirm: MutableState<String>,
): Boolean {
    val name = login.value
    loginError.value = when {
        // Checked before the regex, which also needs three characters, so a short login gets the
        // more specific message.
        name.length < 3 -> "Логин слишком короткий"
        !LOGIN_FORM.matches(name) -> "Недопустимый логин"
        // Only false fails here; null passes, as does true.
        loginAvailable.value == false -> "Логин занят"
        else -> ""
    }
    emailError.value = when {
        !EMAIL_FORM.matches(email.value.trim()) -> "Неверный адрес почты"
        emailAvailable.value == false -> "Почта уже используется"
        else -> ""
    }
    phoneError.value = when {
        !PHONE_FORM.matches(cleanPhoneNumber(phone.value.text)) -> "Неверный номер телефона"
        phoneAvailable.value == false -> "Номер уже используется"
        else -> ""
    }
    passwordError.value = when {
        password.value.length < 6 -> "Пароль слишком короткий"
        password.value != passwordConfirm.value -> "Пароли не совпадают"
        else -> ""
    }
    // Every field's message is set before this check, so all errors show at once; the result is
    // true only when all four are empty.
    return listOf(loginError, emailError, phoneError, passwordError).all { it.value.isEmpty() }
}

/** Flips the confirmation field's visibility. */
internal class RegisterPasswordConfirmToggleAction(private val visible: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        visible.value = !visible.value
    }
}

/** The eye icon: shows the "hide" icon while the confirmation is visible. */
internal fun RegisterPasswordConfirmIcon(visible: State<Boolean>): @Composable () -> Unit = {
    Icon(if (visible.value) Icons.Filled.VisibilityOff else Icons.Filled.Visibility, contentDescription = "Показать пароль")
}
