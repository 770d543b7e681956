/*
 * Profile and settings screens. ProfileScreen shows the current name from ProfileViewModel and
 * keeps a local draft beside it. While the draft is null, the text field follows the current name.
 * Saving sends the draft to updateName and clears it. SettingsScreen shows the login and leaves
 * logout to the caller's onLogout.
 */
package ru.valnolin.messenger.ui.screens.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ru.valnolin.messenger.R
import ru.valnolin.messenger.ui.screens.common.Avatar
import ru.valnolin.messenger.ui.screens.common.BarScreen
import ru.valnolin.messenger.viewmodel.ProfileViewModel
import ru.valnolin.messenger.viewmodel.SettingsViewModel

/** The user's name and login; the name can be edited here. */
@Composable
fun ProfileScreen(onBack: () -> Unit, onNavigateToSettings: () -> Unit, viewModel: ProfileViewModel = hiltViewModel()) {
    val name by viewModel.myName.collectAsState()
    // Null means "not edited". rememberSaveable keeps a draft across configuration changes.
    var edited by rememberSaveable { mutableStateOf<String?>(null) }
    BarScreen(stringResource(R.string.profile_title), onBack, {
        IconButton(onNavigateToSettings) { Icon(Icons.Default.Settings, "Настройки") }
    }) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The name is null until the repository has one, so blanks are shown.
            Avatar(name.orEmpty(), false)
            Text(name.orEmpty(), style = MaterialTheme.typography.titleLarge)
            Text("${stringResource(R.string.profile_username)}: ${viewModel.login.orEmpty()}")
            // The field shows the draft if there is one, else the current name; the first edit
            // creates the draft.
            OutlinedTextField(edited ?: name.orEmpty(), { edited = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.profile_name)) }, singleLine = true)
            // Save is enabled only for a non-blank draft that differs from the name. For example,
            // "Ann " against "Ann" is enabled, and updateName trims it. After the draft is
            // cleared, the field shows myName, which keeps its old value until the repository
            // emits a new one.
            Button({ edited?.let(viewModel::updateName); edited = null }, enabled = !edited.isNullOrBlank() && edited != name) {
                Text("Сохранить")
            }
        }
    }
}

/** Settings: the signed-in account and logout. */
@Composable
fun SettingsScreen(onBack: () -> Unit, onLogout: () -> Unit, viewModel: SettingsViewModel = hiltViewModel()) =
    BarScreen("Настройки", onBack) { padding ->
        Column(Modifier.padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // A null login shows as an empty string.
            Text("Аккаунт: ${viewModel.login.orEmpty()}")
            OutlinedButton(onLogout, Modifier.fillMaxWidth()) {
                // The logout label uses the scheme's error colour.
                Text(stringResource(R.string.profile_logout), color = MaterialTheme.colorScheme.error)
            }
        }
    }
