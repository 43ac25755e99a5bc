/*
 * Posts a reminder notification when the broadcast arrives; tapping the notification opens
 * MainActivity. The intent the notification uses is built first, then wrapped in a PendingIntent,
 * then attached to the notification.
 */
package com.velvilia.driver.reciever

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.velvilia.driver.R
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.CONSTANT

/**
 * The daily trip reminder that TripAlarmService schedules: posts a notification on channel "1"
 * that opens MainActivity.
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val openApp = Intent(context, MainActivity::class.java)
        // NEW_TASK is required because the activity is started from a broadcast context, not from
        // an activity. SINGLE_TOP reuses a MainActivity already on top instead of stacking a
        // second one.
        openApp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        // Request code 0 and FLAG_UPDATE_CURRENT make every reminder share one PendingIntent,
        // updated in place rather than created anew.
        val pendingIntent = PendingIntent.getActivity(context, 0, openApp, PendingIntent.FLAG_UPDATE_CURRENT)
        // On Android 8 and later, a notification posted to a channel id that has not been created,
        // here "1", is not shown.
        val notification = NotificationCompat.Builder(context, "1")
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle("Trip reminder")
            .setContentText("It's time to start your trip")
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The id is the same on every alarm, so a new reminder replaces any earlier one still on
        // screen instead of adding a second.
        notificationManager.notify(CONSTANT.ALARM_PENDING_INTENT_ID, notification)
    }
}
