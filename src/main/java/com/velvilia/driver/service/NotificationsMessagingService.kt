/*
 * Shows a system notification for push messages that carry a notification payload, and logs
 * refreshed push tokens. The class extends the Pusher push-notifications MessagingService, so
 * token and message callbacks arrive through it. Tapping a posted notification brings MainActivity
 * forward.
 */
package com.velvilia.driver.service

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat

import com.velvilia.driver.R
import com.velvilia.driver.ui.activity.MainActivity
import com.google.firebase.messaging.RemoteMessage
import com.pusher.pushnotifications.fcm.MessagingService

class NotificationsMessagingService : MessagingService() {
    
    override fun onNewToken(token: String) {
        // The token goes to the base class first; this override only adds a log line after it.
        super.onNewToken(token)
        Log.e(
            NotificationsMessagingService::class.java.simpleName,
            "onNewToken: $token"
        )
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        // Only a message with a notification payload is posted; a data-only message is not.
        Log.e(
            "NotificationsService",
            "Got a remote message \uD83C\uDF89" + remoteMessage.notification
        )
        if (remoteMessage.notification == null) return

        val intent = Intent(this@NotificationsMessagingService, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent. Since the intent carries no extras, every notification opens the same
        // screen.
        val pendingIntent = PendingIntent.getActivity(
            this@NotificationsMessagingService,
            0 /* Request code */,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // On Android O and later, channel "1" must already exist; MainActivity creates it at each launch.
        val notificationBuilder = NotificationCompat.Builder(this, "1")
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(remoteMessage.notification!!.title)
            .setContentText(remoteMessage.notification!!.body)
            .setAutoCancel(true)
            .setPriority(Notification.PRIORITY_MAX)
            .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.notification!!.body))
            .setDefaults(Notification.DEFAULT_VIBRATE)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The ID comes from the current milliseconds truncated to Int, so separate messages
        // normally get distinct IDs and stack instead of replacing each other. Two messages posted
        // in the same millisecond share an ID, and the second replaces the first.
        notificationManager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
    }

}
