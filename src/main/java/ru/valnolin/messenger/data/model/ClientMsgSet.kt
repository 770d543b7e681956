package ru.valnolin.messenger.data.model

/**
 * Client message for updating account/topic description
 */
data class ClientMsgSet(
    val set: SetPacket
)
