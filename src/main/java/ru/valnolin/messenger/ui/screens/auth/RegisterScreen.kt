package ru.valnolin.messenger.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import kotlinx.coroutines.delay
import ru.valnolin.messenger.R
import ru.valnolin.messenger.util.cleanPhoneNumber
import ru.valnolin.messenger.viewmodel.AuthUiState
import ru.valnolin.messenger.viewmodel.AuthViewModel

/** Registration with a full profile; login, email and phone are checked against the server as typed. */
@Composable
fun RegisterScreen(
    onRegisterSuccess: () -> Unit,
    onNavigateToLogin: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel(),
) {
    val uiState = viewModel.uiState.collectAsState()
    val defaultHost = stringResource(R.string.default_host_name)
    remember { if (viewModel.host.isEmpty()) viewModel.host = defaultHost }
    val login = rememberSaveable { mutableStateOf("") }
    val loginError = remember { mutableStateOf("") }
    val loginAvailable = remember { mutableStateOf<Boolean?>(null) }
    val email = rememberSaveable { mutableStateOf("") }
    val emailError = remember { mutableStateOf("") }
    val emailAvailable = remember { mutableStateOf<Boolean?>(null) }
    val phone = rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    val phoneError = remember { mutableStateOf("") }
    val phoneAvailable = remember { mutableStateOf<Boolean?>(null) }
    val password = rememberSaveable { mutableStateOf("") }
    val passwordError = remember { mutableStateOf("") }
    val passwordConfirm = rememberSaveable { mutableStateOf("") }
    val passwordConfirmVisible = remember { mutableStateOf(false) }
    val displayName = rememberSaveable { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val submit = remember {
        RegisterSubmitAction(scope, viewModel, login, loginError, loginAvailable, email, emailError, emailAvailable,
            phone, phoneError, phoneAvailable, password, passwordError, passwordConfirm, displayName)
    }
    CheckAvailable(viewModel, "basic", login.value.takeIf { LOGIN_FORM.matches(it) }, loginAvailable)
    CheckAvailable(viewModel, "email", email.value.trim().takeIf { EMAIL_FORM.matches(it) }, emailAvailable)
    CheckAvailable(viewModel, "tel", cleanPhoneNumber(phone.value.text).takeIf { PHONE_FORM.matches(it) }, phoneAvailable)
    LaunchedEffect(uiState.value) { if (uiState.value is AuthUiState.Success) onRegisterSuccess() }
    val wide = Modifier.fillMaxWidth()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        Arrangement.spacedBy(8.dp),
        Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.register_title), style = MaterialTheme.typography.displayMedium)
        OutlinedTextField(login.value, { login.value = it; loginError.value = "" }, wide, singleLine = true,
            label = { Text(stringResource(R.string.register_username)) }, isError = loginError.value.isNotEmpty(),
            supportingText = note(loginError, loginAvailable, R.string.register_username_available, R.string.register_username_taken))
        OutlinedTextField(displayName.value, { displayName.value = it }, wide, singleLine = true,
            label = { Text(stringResource(R.string.register_name_optional)) })
        OutlinedTextField(email.value, { email.value = it; emailError.value = "" }, wide, singleLine = true,
            label = { Text(stringResource(R.string.register_email)) }, isError = emailError.value.isNotEmpty(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            supportingText = note(emailError, emailAvailable, R.string.register_email_available, R.string.register_email_taken))
        OutlinedTextField(phone.value, { phone.value = it; phoneError.value = "" }, wide, singleLine = true,
            label = { Text(stringResource(R.string.register_phone)) }, isError = phoneError.value.isNotEmpty(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            supportingText = note(phoneError, phoneAvailable, R.string.register_phone_available, R.string.register_phone_taken))
        OutlinedTextField(password.value, { password.value = it; passwordError.value = "" }, wide, singleLine = true,
            label = { Text(stringResource(R.string.register_password)) }, isError = passwordError.value.isNotEmpty(),
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
        OutlinedTextField(passwordConfirm.value, { passwordConfirm.value = it; passwordError.value = "" }, wide,
            singleLine = true, label = { Text(stringResource(R.string.register_password_confirm)) },
            visualTransformation = if (passwordConfirmVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            trailingIcon = { RegisterPasswordConfirmToggleButton(passwordConfirmVisible) })
        RegisterPasswordMatchMessage(passwordError, passwordConfirm, password)
        if (uiState.value is AuthUiState.Error) RegisterErrorMessage(uiState)
        Button(submit, wide, enabled = uiState.value !is AuthUiState.Loading) { RegisterButtonContent(uiState) }
        TextButton(onNavigateToLogin) { Text(stringResource(R.string.register_have_account)) }
    }
}

/** Asks the server (after a pause in typing) whether a well-formed [value] is free; null while unknown. */
@Composable
private fun CheckAvailable(viewModel: AuthViewModel, kind: String, value: String?, available: MutableState<Boolean?>) {
    LaunchedEffect(value) {
        available.value = null
        if (value != null) {
            delay(600)
            available.value = viewModel.isAvailable(kind, value)
        }
    }
}

/** A field's error, else its availability text (green when free). */
private fun note(error: MutableState<String>, available: MutableState<Boolean?>, free: Int, taken: Int): @Composable () -> Unit = {
    when {
        error.value.isNotEmpty() -> Text(error.value)
        available.value == true -> Text(stringResource(free), color = Color(0xFF4CAF50))
        available.value == false -> Text(stringResource(taken), color = MaterialTheme.colorScheme.error)
    }
}
