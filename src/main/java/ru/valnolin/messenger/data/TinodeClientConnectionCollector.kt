/*
 * Turns each WebSocket connection event into a new value of the client's connection state. On
 * connect it also greets the server, clears the HTTP authentication flag and, unless a manual
 * login is running, starts auto-login. The collector writes straight into the client's mutable
 * state holder.
 */
package ru.valnolin.messenger.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Collector для событий подключения WebSocket.
 * Обрабатывает Connect/Disconnect/Authenticate события и инициирует авто-логин.
 */
internal class ConnectionCollector(
    private val client: TinodeClient,
    private val scope: CoroutineScope
) : FlowCollector<ConnectionEvent> {
    override suspend fun emit(value: ConnectionEvent) {
        when (value) {
            is ConnectionEvent.Connected -> {
                Timber.d("WebSocket connected")
                // The greeting goes out before the state changes, so it is sent on every new
                // connection.
                client.sendHiAsync()
                // Сброс auth при новом соединении
                client.httpClient.authenticated = false
                // This is set after authentication is cleared, so observers seeing Connected never
                // see a stale authenticated flag.
                client._connectionState.value = TinodeConnState.Connected
                // Авто-логин, если нет активного ручного логина
                if (!client.manualLoginInProgress) {
                    // Auto-login runs in its own coroutine in the given scope, so emit returns
                    // without waiting for the login round trip.
                    scope.launch {
                        client.autoLoginInternal()
                    }
                }
            }
            is ConnectionEvent.Disconnected -> {
                Timber.d("WebSocket disconnected")
                // A disconnect only updates the state; the authentication flag is reset on the
                // next Connected event.
                client._connectionState.value = TinodeConnState.Disconnected
            }
            is ConnectionEvent.Authenticated -> {
                Timber.d("WebSocket authenticated")
                client._connectionState.value = TinodeConnState.Authenticated
            }
            is ConnectionEvent.Error -> {
                Timber.e("WebSocket connection error")
                client._connectionState.value = TinodeConnState.Error
            }
        }
    }
}
