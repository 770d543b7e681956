package ru.valnolin.messenger.data.model

/**
 * Client message for handshake (hi packet)
 */
data class ClientMsgHi(
    val hi: HiPacket
)
