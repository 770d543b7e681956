/*
 * Suspends until the deferred completes, then returns the group member list.
 */
package ru.valnolin.messenger.data

import kotlinx.coroutines.CompletableDeferred

internal suspend fun awaitGroupMembers(
    deferred: CompletableDeferred<List<ContactInfo>>,
): List<ContactInfo> {
    return deferred.await()
}
