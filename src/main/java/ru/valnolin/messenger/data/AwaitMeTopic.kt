/*
 * Suspends until the given deferred completes and returns its subscriptions; exceptional
 * completion rethrows.
 */
package ru.valnolin.messenger.data

import kotlinx.coroutines.CompletableDeferred
import ru.valnolin.messenger.data.model.MetaSub

internal suspend fun awaitMeTopic(existingDeferred: CompletableDeferred<List<MetaSub>>): List<MetaSub> {
    return existingDeferred.await()
}
