/*
 * Turns incoming push messages into a system notification that opens MainActivity, and hands each
 * new push token to TokenManager. onMessageReceived reads the title and body from the data map
 * first and falls back to the notification block. It packs the type and messID entries into the
 * launch intent, creates the notification channel if it is missing, then posts under a fixed id.
 * sendNotification repeats the channel and posting steps but sets no tap action.
 */
package com.evrevik.portal.network

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.evrevik.portal.MainActivity
import com.evrevik.portal.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Firebase calls this when a registration token is issued or rotated; the token is logged and
     * then forwarded to TokenManager.saveFcmToken.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("FCM", "New token: $token")

        TokenManager.saveFcmToken(token)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Handle data payload
        val data = remoteMessage.data
        // Each field prefers the data payload, then the notification payload, then a fixed
        // default. For example, a message with no data title and a notification title of "Order"
        // shows "Order".
        val title = data["title"] ?: remoteMessage.notification?.title ?: "Notification"
        val body = data["body"] ?: remoteMessage.notification?.body ?: "You have a new message"
        val type = data["type"]
        val messId = data["messID"]

        // Create intent with data
        val intent = Intent(this, MainActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK starts MainActivity in a fresh task and discards
            // any existing activity stack; the type and messID extras may be null.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("type", type)
            putExtra("messID", messId)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras on each message, which matches the single notification id posted below.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "default_channel"

        // The channel is created only when no channel with this id exists yet, so later messages
        // skip creation.
        if (notificationManager.getNotificationChannel(channelId) == null) {
            val channel = NotificationChannel(
                channelId,
                "Default Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.logo) // Change to your icon
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()

        // Posting with id 0 replaces the notification this service showed last instead of adding
        // another one.
        notificationManager.notify(0, notification)
    }

    private fun sendNotification(title: String?, body: String?) {

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val channelId = "default_channel"

        if (notificationManager.getNotificationChannel(channelId) == null) {
            val channel = NotificationChannel(
                channelId,
                "Default Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        val notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.logo) // change to your icon
            .setContentTitle(title)
            .setContentText(body)
            .setAutoCancel(true)
            .build()

        notificationManager.notify(0, notification)
    }
}
