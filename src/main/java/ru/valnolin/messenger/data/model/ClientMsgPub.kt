package ru.valnolin.messenger.data.model

/**
 * Client message for publishing a message to a topic
 */
data class ClientMsgPub(
    val pub: PubPacket
)
