package ru.valnolin.messenger.data

import kotlinx.coroutines.CompletableDeferred

/** Ожидание поиска контактов */
internal suspend fun TinodeClient.awaitContacts(deferred: CompletableDeferred<List<ContactInfo>>) =
    deferred.await()
