/*
 * Suspends until the deferred completes and returns its subscription list; exceptional completion
 * rethrows.
 */
package ru.valnolin.messenger.data

import kotlinx.coroutines.CompletableDeferred
import ru.valnolin.messenger.data.model.MetaSub

internal suspend fun awaitMeSubs(deferred: CompletableDeferred<List<MetaSub>>): List<MetaSub> {
    return deferred.await()
}
