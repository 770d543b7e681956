package ru.valnolin.messenger.data.model

/**
 * Client message for account creation
 */
data class ClientMsgAcc(
    val acc: AccPacket
)
