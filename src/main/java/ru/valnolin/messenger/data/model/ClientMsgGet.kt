package ru.valnolin.messenger.data.model

/**
 * Client message for requesting topic data
 */
data class ClientMsgGet(
    val get: GetPacket
)
