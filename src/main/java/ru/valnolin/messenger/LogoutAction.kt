/*
 * Logout callback: closes the mini player synchronously, then launches the repository logout
 * without waiting for it to finish.
 */
package ru.valnolin.messenger

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class LogoutAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        MiniPlayerManager.close()
        GlobalScope.launch { activity.sessionRepository.logout() }
    }
}
