package ru.valnolin.messenger.data.model

/**
 * Client message for login operations
 */
data class ClientMsgLogin(
    val login: LoginPacket
)
