/*
 * Registers a new account through httpClient; any 2xx ctrl code counts as success, after which the
 * token and uid are saved and the Authenticated state is published.
 */
package ru.valnolin.messenger.data

/** Ожидание результата регистрации */
suspend fun TinodeClient.awaitRegister(
    username: String, password: String, displayName: String
): Result<Unit> {
    val response = httpClient.register(username, password, displayName)
    val code = response.ctrl?.code
    // A null code is outside the range, so a response without ctrl fails.
    return if (code in 200..299) {
        saveAuth(httpClient.authToken, httpClient.myUid)
        // If the server returned no uid, the username stands in, e.g. "alice".
        myUid = httpClient.myUid ?: username
        _myUid.value = myUid
        _connectionState.value = TinodeConnState.Authenticated
        Result.success(Unit)
    } else {
        Result.failure(Exception(response.ctrl?.text ?: "Ошибка регистрации"))
    }
}
