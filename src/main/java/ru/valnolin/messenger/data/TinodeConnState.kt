/*
 * Connection stages; the shown login and registration code sets Authenticated on success.
 */
package ru.valnolin.messenger.data

enum class TinodeConnState {
    Disconnected,
    Connecting,
    Connected,
    Authenticated,
    Error
}
