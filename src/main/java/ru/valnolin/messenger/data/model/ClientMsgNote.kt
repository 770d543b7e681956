package ru.valnolin.messenger.data.model

/**
 * Client message carrying a note packet
 */
data class ClientMsgNote(
    val note: NotePacket
)
