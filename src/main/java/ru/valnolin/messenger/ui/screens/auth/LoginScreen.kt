/*
 * Login form: the username, password and host live in saveable state, and the button sends them to
 * AuthViewModel.login. The screen follows the view model's uiState: it shows a spinner while
 * loading, the error text on failure, and calls onLoginSuccess once the state turns to Success.
 * The register link stores the typed host in the view model before navigating.
 */
package ru.valnolin.messenger.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ru.valnolin.messenger.R
import ru.valnolin.messenger.viewmodel.AuthUiState
import ru.valnolin.messenger.viewmodel.AuthViewModel

/** Username, password and server host; the server's error text shows under the fields. */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onNavigateToRegister: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel(),
) {
    val state by viewModel.uiState.collectAsState()
    // Read during composition because stringResource needs it; it only seeds the host field.
    val defaultHost = stringResource(R.string.default_host_name)
    // rememberSaveable keeps the typed values across configuration changes such as rotation.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    // A non-empty host already set on the view model is used; otherwise the resource default is
    // used.
    var host by rememberSaveable { mutableStateOf(viewModel.host.ifEmpty { defaultHost }) }
    // Keyed on state, the effect reruns only when the state changes, so Success navigates once
    // rather than on every recomposition.
    LaunchedEffect(state) { if (state is AuthUiState.Success) onLoginSuccess() }
    val wide = Modifier.fillMaxWidth()
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        Alignment.CenterHorizontally,
    ) {
        Text(stringResource(R.string.login_title), style = MaterialTheme.typography.displayMedium)
        OutlinedTextField(username, { username = it }, wide, singleLine = true,
            label = { Text(stringResource(R.string.login_username)) })
        OutlinedTextField(password, { password = it }, wide, singleLine = true,
            label = { Text(stringResource(R.string.login_password)) },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
        // The Uri keyboard type only changes the on-screen keyboard; the host is not validated
        // here.
        OutlinedTextField(host, { host = it }, wide, singleLine = true,
            label = { Text(stringResource(R.string.login_host)) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri))
        (state as? AuthUiState.Error)?.let { Text(it.message, color = MaterialTheme.colorScheme.error) }
        // Enabled only when no login is loading, the username is not blank and the password is not
        // empty: a password of three spaces enables it, but a username of three spaces does not.
        // Username and host are trimmed before the call; the password is sent as typed.
        Button(
            onClick = { viewModel.login(username.trim(), password, host.trim()) },
            modifier = wide,
            enabled = state !is AuthUiState.Loading && username.isNotBlank() && password.isNotEmpty(),
        ) {
            // While loading, a spinner replaces the label and the button is disabled, so a second
            // login cannot start during the request.
            if (state is AuthUiState.Loading) CircularProgressIndicator(Modifier.size(24.dp), Color.White)
            else Text(stringResource(R.string.login_button))
        }
        // Registration has no server field: it uses the one typed here.
        TextButton({ viewModel.host = host.trim(); onNavigateToRegister() }) { Text(stringResource(R.string.login_no_account)) }
    }
}
