/*
 * Follows the same flow as awaitRegister but also sends email and phone: a 2xx ctrl code saves the
 * auth data and publishes the uid and Authenticated state, and any other result fails with the
 * server text.
 */
package ru.valnolin.messenger.data

/**
 * Регистрация с полным профилем (имя, email, телефон).
 */
suspend fun TinodeClient.awaitRegisterWithFullProfile(
    username: String,
    password: String,
    displayName: String,
    email: String,
    phone: String
): Result<Unit> {
    val response = httpClient.registerWithFullProfile(
        username    = username,
        password    = password,
        displayName = displayName,
        email       = email,
        phone       = phone
    )
    val code = response.ctrl?.code
    return if (code in 200..299) {
            saveAuth(httpClient.authToken, httpClient.myUid)
            myUid = httpClient.myUid ?: username
            _myUid.value = myUid
            // This is set after _myUid, so code reacting to Authenticated can already read the new
            // uid.
            _connectionState.value = TinodeConnState.Authenticated
            Result.success(Unit)
    } else {
            Result.failure(Exception(response.ctrl?.text ?: "Ошибка регистрации"))
    }
}
