package ru.valnolin.messenger.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.valnolin.messenger.data.SessionRepository

/**
 * Idle before any request and Loading while one runs, then Success, or Error carrying the text to
 * show.
 */
sealed class AuthUiState {
    data object Idle : AuthUiState()
    data object Loading : AuthUiState()
    data object Success : AuthUiState()
    data class Error(val message: String) : AuthUiState()
}

/** The server last chosen; login and register are separate destinations with their own ViewModels. */
private var lastHost = ""

/**
 * host lives at file level so the login and register ViewModels see the same server.
 */
@HiltViewModel
class AuthViewModel @Inject constructor(private val sessionRepository: SessionRepository) : ViewModel() {
    private val state = MutableStateFlow<AuthUiState>(AuthUiState.Idle)
    val uiState: StateFlow<AuthUiState> = state.asStateFlow()

    /** Server "host:port"; empty until a screen sets it (its default is R.string.default_host_name). */
    var host: String
        get() = lastHost
        set(value) { lastHost = value }

    /**
     * The host is stored first, so later register and isAvailable calls use it.
     */
    fun login(username: String, password: String, host: String) {
        this.host = host
        request { sessionRepository.login(username, password, host) }
    }

    /**
     * This uses the host last set by login or by a screen.
     */
    fun registerWithFullProfile(login: String, password: String, displayName: String, email: String, phoneNumber: String) =
        request { sessionRepository.registerWithFullProfile(login, password, displayName, email, phoneNumber, host) }

    /** Whether no user has this "basic" (login), "email" or "tel" value; null when the server can't tell. */
    suspend fun isAvailable(kind: String, value: String): Boolean? =
        runCatching { sessionRepository.isAvailable(kind, value, host) }.getOrNull()

    /**
     * Loading is set before the launch, so the UI sees it at once. A failed Result and a thrown
     * exception both become Error, and a null message gets the generic text.
     */
    private fun request(block: suspend () -> Result<Unit>) {
        state.value = AuthUiState.Loading
        viewModelScope.launch {
            state.value = runCatching { block().getOrThrow() }.fold(
                { AuthUiState.Success },
                { AuthUiState.Error(it.message ?: "Неизвестная ошибка") },
            )
        }
    }
}
