package ru.valnolin.messenger.data.model

/**
 * Client message for subscribing to a topic
 */
data class ClientMsgSub(
    val sub: SubPacket
)
