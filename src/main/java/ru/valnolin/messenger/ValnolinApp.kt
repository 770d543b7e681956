package ru.valnolin.messenger

import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import ru.valnolin.messenger.service.NetworkMonitor

/** The application: Hilt's singleton component lives here, and the network watch starts with it. */
@HiltAndroidApp
class ValnolinApp : Hilt_ValnolinApp() {

    @Inject lateinit var networkMonitor: NetworkMonitor

    override fun onCreate() {
        // super.onCreate injects networkMonitor; touching it before that would throw for an
        // uninitialized lateinit.
        super.onCreate()
        networkMonitor.start()
    }
}
