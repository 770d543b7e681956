package ru.valnolin.messenger.ui.screens.chat

import java.util.Date
import ru.valnolin.messenger.data.UiMessage

/**
 * Обёртка сообщения для отображения.
 * Либо просто сообщение, либо разделитель дат.
 */
sealed class UiMessageWrapper {
    data class Message(val message: UiMessage) : UiMessageWrapper()
    /**
     * A divider carries only its date and holds no message.
     */
    data class Divider(val date: Date) : UiMessageWrapper()
}
