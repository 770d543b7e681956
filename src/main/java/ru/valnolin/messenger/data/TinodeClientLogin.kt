/*
 * Signs in through httpClient and, only when the ctrl code is exactly 200, marks it authenticated,
 * saves the token and uid, then publishes the uid and the Authenticated state.
 */
package ru.valnolin.messenger.data

/** Ожидание результата входа */
suspend fun TinodeClient.awaitLogin(username: String, password: String): Result<Unit> {
    val response = httpClient.login(username, password)
    return if (response.ctrl?.code == 200) {
        httpClient.authenticated = true
        saveAuth(httpClient.authToken, httpClient.myUid)
        myUid = httpClient.myUid ?: username
        _myUid.value = myUid
        _connectionState.value = TinodeConnState.Authenticated
        Result.success(Unit)
    } else {
        // A missing ctrl or missing text falls back to the fixed message.
        Result.failure(Exception(response.ctrl?.text ?: "Ошибка входа"))
    }
}
