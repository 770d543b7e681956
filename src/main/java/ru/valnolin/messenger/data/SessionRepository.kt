package ru.valnolin.messenger.data

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ru.valnolin.messenger.service.NetworkMonitor

/** The user's session: login, registration, the saved session and its restore, logout. */
class SessionRepository(context: Context, val tinodeClient: TinodeClient, networkMonitor: NetworkMonitor) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Starts out Unauthenticated until a token or manual login succeeds.
     */
    private val _authState = MutableStateFlow<AuthState>(AuthState.Unauthenticated)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()
    val myUid: StateFlow<String?> = tinodeClient._myUid.asStateFlow()
    /** The login used, saved for the next start. */
    val myLogin: String? get() = prefs.getString("login", null)

    init {
        scope.launch {
            tinodeClient._connectionState.collect {
                // Only ever sets Authenticated; losing the connection does not sign the user out,
                // only logout does.
                if (it == TinodeConnState.Authenticated) _authState.value = AuthState.Authenticated
            }
        }
        scope.launch { tinodeClient.unauthorized.collect { handleUnauthorized() } }
        // Back online after being offline: a new socket, which logs in again with the saved token.
        scope.launch {
            // Starts as true, so the first online value at start does not trigger a reconnect.
            var wasOnline = true
            networkMonitor.isOnline.collect { online ->
                val host = tinodeClient.savedHost
                if (online && !wasOnline && host != null && tinodeClient.hasSavedAuth())
                    // force, because a socket to the same host may still report Connected after
                    // the network dropped.
                    runCatching { tinodeClient.connect(host, force = true) }
                wasOnline = online
            }
        }
    }

    fun hasSavedSession(): Boolean = tinodeClient.hasSavedAuth()

    /** Connects to the saved host if a token is saved; the auto-login then sets Authenticated. */
    suspend fun restoreSession() {
        val host = tinodeClient.savedHost ?: return
        // Connection errors are swallowed, and the state stays Unauthenticated.
        if (hasSavedSession()) runCatching { tinodeClient.connect(host) }
    }

    suspend fun login(username: String, password: String, host: String): Result<Unit> =
        manual(username, host) { tinodeClient.awaitLogin(username, password) }

    suspend fun registerWithFullProfile(
        login: String, password: String, displayName: String, email: String, phone: String, host: String
    ): Result<Unit> = manual(login, host) {
        // With neither email nor phone, the plain registration is used.
        if (email.isBlank() && phone.isBlank()) tinodeClient.awaitRegister(login, password, displayName)
        else tinodeClient.awaitRegisterWithFullProfile(login, password, displayName, email, phone)
    }

    private suspend fun manual(login: String, host: String, action: suspend () -> Result<Unit>): Result<Unit> {
        // While set, the auto-login skips its token login on this socket; finally clears it even
        // on an error or cancellation.
        tinodeClient.manualLoginInProgress = true
        val result = try {
            // A connection error becomes a failure result too.
            tinodeClient.connect(host)
            action()
        } catch (e: Exception) {
            Result.failure(e)
        } finally {
            tinodeClient.manualLoginInProgress = false
        }
        return result.onSuccess {
            // The login is saved only on success.
            prefs.edit().putString("login", login).apply()
            _authState.value = AuthState.Authenticated
        }
    }

    /** Whether no user has this login/email/phone ([kind]: "basic", "email" or "tel"). */
    suspend fun isAvailable(kind: String, value: String, host: String): Boolean {
        // The search needs a socket to host, so this connects and may throw.
        tinodeClient.connect(host)
        return tinodeClient.searchUsers("$kind:$value").isEmpty()
    }

    fun setPushToken(token: String) {
        tinodeClient.pushToken = token
    }

    /** Forgets the saved session and disconnects. */
    suspend fun logout() {
        // The token is cleared before disconnecting, so the network watch finds no saved auth to
        // reconnect with.
        tinodeClient.clearAuth()
        tinodeClient.disconnect()
        prefs.edit().remove("login").apply()
        _authState.value = AuthState.Unauthenticated
    }

    /** The saved session was rejected: back to the login screen. */
    suspend fun handleUnauthorized() = logout()
}
