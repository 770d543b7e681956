package ru.valnolin.messenger.data.model

/**
 * Client message for delete operations
 */
data class ClientMsgDel(
    val del: DelPacket
)
