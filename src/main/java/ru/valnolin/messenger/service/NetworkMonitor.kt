/*
 * Exposes whether the device is online as a StateFlow. It starts as true; start() then sets it
 * from whether a default network exists now and registers a callback that keeps it updated. Until
 * start() is called, it stays true.
 */
package ru.valnolin.messenger.service

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Whether the device has a network, from ConnectivityManager's default network. */
@Singleton
class NetworkMonitor @Inject constructor(@ApplicationContext private val context: Context) {
    private val _isOnline = MutableStateFlow(true)
    val isOnline: StateFlow<Boolean> = _isOnline.asStateFlow()

    fun start() {
        // If the system service is missing, the value stays true and no callback is registered.
        context.getSystemService(ConnectivityManager::class.java)?.apply { _isOnline.value = activeNetwork != null }?.registerDefaultNetworkCallback(
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) { _isOnline.value = true }
                override fun onLost(network: Network) { _isOnline.value = false }
            })
    }
}
