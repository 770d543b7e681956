// Stand-in for Firebase Cloud Messaging's service base, which no reachable registry serves: the
// two callbacks the app overrides, and nothing that delivers pushes by itself.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
