/*
 * Login states; ChatRepository loads chats on Authenticated and clears them otherwise.
 */
package ru.valnolin.messenger.data

sealed class AuthState {
    data object Checking : AuthState()
    data object Unauthenticated : AuthState()
    data object Authenticated : AuthState()
}
