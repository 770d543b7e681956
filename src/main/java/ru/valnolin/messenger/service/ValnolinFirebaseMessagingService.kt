/*
 * Firebase messaging service: it passes each new push token to SessionRepository and turns each
 * received message's data into a high-importance notification on the "messages" channel. Tapping
 * the notification opens MainActivity.
 */
package ru.valnolin.messenger.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import ru.valnolin.messenger.MainActivity
import ru.valnolin.messenger.R
import ru.valnolin.messenger.data.SessionRepository

/** Push: a new token goes to the session (sent in `hi`), an incoming message becomes a notification. */
@AndroidEntryPoint
class ValnolinFirebaseMessagingService : Hilt_ValnolinFirebaseMessagingService() {

    @Inject lateinit var sessionRepository: SessionRepository

    override fun onNewToken(token: String) {
        sessionRepository.setPushToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Creating a channel that already exists makes no duplicate, so doing it on every message
        // ensures the channel exists before notify.
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH)
        )
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        // The title falls back from sender to xfrom to the app name; missing content gives empty
        // text.
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.logo_src)
            .setContentTitle(message.data["sender"] ?: message.data["xfrom"] ?: getString(R.string.app_name))
            .setContentText(message.data["content"].orEmpty())
            .setContentIntent(open)
            .setAutoCancel(true)
            .build()
        // The id is the topic's hash, so a newer message in the same topic replaces the earlier
        // notification; messages without a topic all share one id.
        manager.notify((message.data["topic"] ?: "").hashCode(), notification)
    }

    private companion object {
        const val CHANNEL_ID = "messages"
    }
}
