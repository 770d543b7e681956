/*
 * Routes each incoming server message by its type to a matching event on the client's event flow.
 * A message whose payload is null, or whose type is not handled, emits nothing. Meta messages also
 * resolve pending waits: search results in the fnd topic, the pending deferred for me
 * subscriptions, and the per-topic deferreds for group members. All of this happens before the
 * Meta event is emitted.
 */
package ru.valnolin.messenger.data

import kotlinx.coroutines.sync.withLock
import ru.valnolin.messenger.data.model.MsgType
import ru.valnolin.messenger.data.model.ServerMessage
import timber.log.Timber

/**
 * Расширение TinodeClient для обработки серверных сообщений.
 */

/**
 * Обработка серверного сообщения: разбор и эмиссия событий.
 */
internal suspend fun TinodeClient.handleServerMessage(msg: ServerMessage) {
    when (msg.type) {
        MsgType.DATA -> msg.data?.let { _events.emit(TinodeEvent.NewMessage(it)) }
        MsgType.PRES -> msg.pres?.let { _events.emit(TinodeEvent.Presence(it)) }
        MsgType.INFO -> msg.info?.let { _events.emit(TinodeEvent.Info(it)) }
        MsgType.META -> msg.meta?.let { meta ->
            Timber.d("META received: topic='${meta.topic}', desc=${meta.desc != null}, sub=${meta.sub?.size ?: 0}, pub=${meta.public != null}")
            
            // Результаты поиска приходят в топике "fnd"
            if (meta.topic == "fnd") {
                processFndResults(meta)
            }

            // Завершаем ожидание подписок по ответу в топике "me"
            // Используем mutex для атомарного доступа к meSubsDeferred
            meSubsMutex.withLock {
                val currentDeferred = meSubsDeferred
                // Only an active deferred is completed, and the field is cleared under the lock,
                // so a second me reply skips it.
                if (meta.topic == "me" && currentDeferred != null && currentDeferred.isActive) {
                    // A me reply without a sub list completes the wait with an empty list.
                    val subs = meta.sub ?: emptyList()
                    Timber.d("META for 'me': ${subs.size} subs, completing deferred")
                    currentDeferred.complete(subs)
                    meSubsDeferred = null
                }
            }
            
            // Разрешаем awaitGroupMembers если есть pending deferred для этого топика
            if (meta.topic != null) {
                val membersDeferred = topicMemberDeferreds[meta.topic]
                // A reply with a missing or empty sub list, such as one carrying only desc, leaves
                // the member deferred pending.
                if (membersDeferred != null && membersDeferred.isActive && !meta.sub.isNullOrEmpty()) {
                    val members = meta.sub.mapNotNull { sub ->
                        val userId = sub.user ?: return@mapNotNull null
                        // The name falls back to the user id, and the member counts as muted when
                        // the wanted access string contains N.
                        ContactInfo(
                            id = userId,
                            name = sub.public?.fn ?: userId,
                            avatar = sub.public?.photo,
                            isOnline = false,
                            isMuted = sub.acs?.want?.contains("N") ?: false
                        )
                    }
                    // If every subscription lacked a user, the deferred stays pending.
                    if (members.isNotEmpty()) {
                        Timber.d("META for group '${meta.topic}': ${members.size} members")
                        membersDeferred.complete(members)
                    }
                }
            }
            
            // This is emitted for every meta message, including fnd and me replies, after the
            // waiters are resolved.
            _events.emit(TinodeEvent.Meta(meta))
        }
        MsgType.CTRL -> msg.ctrl?.let { _events.emit(TinodeEvent.Control(it)) }
        else -> { /* ignore */ }
    }
}
