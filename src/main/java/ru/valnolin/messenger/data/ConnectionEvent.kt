package ru.valnolin.messenger.data

/** Events of the WebSocket connection, collected by ConnectionCollector. */
sealed class ConnectionEvent {
    data object Connected : ConnectionEvent()
    /**
     * Carries the close code and reason of the socket.
     */
    data class Disconnected(val code: Int, val reason: String) : ConnectionEvent()
    data object Authenticated : ConnectionEvent()
    data class Error(val error: Throwable) : ConnectionEvent()
}
