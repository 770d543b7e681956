package ru.valnolin.messenger.data.model

/**
 * Client message for leaving a topic
 */
data class ClientMsgLeave(
    val leave: LeavePacket
)
