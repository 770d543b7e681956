package ru.valnolin.messenger.data

/** A user (or a group) as lists show it. */
data class ContactInfo(
    val id: String,
    val name: String,
    val avatar: String? = null,
    val isOnline: Boolean = false,
    val isMuted: Boolean = false
)

/** A message as the chat shows it; timestamp in ms, imageUrl absolute. */
data class UiMessage(
    val topic: String,
    val seq: Int,
    val from: String,
    val senderName: String,
    val text: String,
    val timestamp: Long,
    val isOwn: Boolean,
    val imageUrl: String? = null,
    val audioUrl: String? = null,
    val audioName: String? = null,
    /** The peer has read it (own messages). */
    val isRead: Boolean = false
)

/** A row of the chat list. */
data class ChatItem(
    val topic: String,
    val title: String,
    val lastMessage: String?,
    val lastTime: Long?,
    val unread: Int,
    val isOnline: Boolean,
    val isMuted: Boolean,
    val isGroup: Boolean
)
