/*
 * Shows the message carried by an Error auth state as small, centered red text padded by 12 dp,
 * placed inside a Column.
 */
package ru.valnolin.messenger.ui.screens.auth

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.valnolin.messenger.viewmodel.AuthUiState

@Composable
internal fun ColumnScope.RegisterErrorMessage(uiState: State<AuthUiState>) {
    // This is an unchecked cast that throws ClassCastException for any other state, so callers
    // must only compose this while uiState.value is AuthUiState.Error.
    val errorState = uiState.value as AuthUiState.Error
    Text(
        text = errorState.message,
        color = Color(0xFFDC2626),
        style = MaterialTheme.typography.bodySmall,
        modifier = Modifier.padding(12.dp),
        textAlign = TextAlign.Center,
    )
}
