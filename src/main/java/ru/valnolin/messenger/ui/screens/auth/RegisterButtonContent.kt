/*
 * Picks the registration button's label from the auth UI state: a white 24 dp progress spinner
 * while the state is Loading, otherwise the localized register text in white semibold titleMedium.
 * It extends RowScope, so it must be called from a Row content lambda such as a button's.
 */
package ru.valnolin.messenger.ui.screens.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.valnolin.messenger.R
import ru.valnolin.messenger.viewmodel.AuthUiState

@Composable
internal fun RowScope.RegisterButtonContent(uiState: State<AuthUiState>) {
    // Any state other than Loading, Error included, shows the text.
    if (uiState.value is AuthUiState.Loading) {
        CircularProgressIndicator(
            color = Color.White,
            modifier = Modifier.size(24.dp),
        )
    } else {
        Text(
            text = stringResource(R.string.register_button),
            color = Color.White,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
