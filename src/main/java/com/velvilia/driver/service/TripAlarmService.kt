/*
 * Schedules a daily repeating wake-up alarm that broadcasts to AlarmReceiver at the hour and
 * minute stored under ALARM_TIME. The time that was last scheduled is kept under
 * IS_TRIP_ALARM_SCHEDULE. Each handled intent compares the two and does nothing when they match,
 * so repeated starts do not re-register the alarm. When the time has changed, the earlier alarm is
 * cancelled, the new one is set, and the new time is recorded. The work runs on the IntentService
 * worker thread, one intent at a time.
 */
package com.velvilia.driver.service

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.reciever.AlarmReceiver
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.Utils

import java.util.Calendar

class TripAlarmService : IntentService("ShiftAlarmService") {
    private val TAG = TripAlarmService::class.java.name

    override fun onHandleIntent(intent: Intent?) {
        Log.e(TAG, "onHandleIntent")
        val alarmManager =
            getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val scheduledAlarmTime = SharedPreferenceHelper.getPref(CONSTANT.IS_TRIP_ALARM_SCHEDULE, "")
        val alarmTime = SharedPreferenceHelper.getPref(CONSTANT.ALARM_TIME, "06:00")
        // On the first run nothing is recorded yet, so "" differs from the default "06:00".
        // Scheduling then proceeds, and the cancel step below is skipped.
        if (scheduledAlarmTime != alarmTime) {
            if (scheduledAlarmTime != "" && scheduledAlarmTime != alarmTime) {
                val alarmIntent = Intent(applicationContext, AlarmReceiver::class.java)
                val pendingIntent = PendingIntent.getBroadcast(
                    applicationContext, CONSTANT.ALARM_PENDING_INTENT_ID,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT
                )
                // The same receiver and request ID rebuild the registered PendingIntent, so both
                // the intent and the alarm it drives are cancelled.
                pendingIntent.cancel()
                alarmManager.cancel(pendingIntent)
                Utils.logError(
                    TAG,
                    "remove  previous alarm"
                )
            }
            val alarmIntent = Intent(applicationContext, AlarmReceiver::class.java)

            val pendingIntent = PendingIntent.getBroadcast(
                applicationContext, CONSTANT.ALARM_PENDING_INTENT_ID,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )

            // Today at the configured hour and minute, with seconds kept from now. A time already
            // past today moves to tomorrow, then repeats daily.
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            val time = alarmTime?.split(":")
            val alarmHour = time?.get(0)?.toInt() ?: 6
            calendar[Calendar.HOUR_OF_DAY] = alarmHour
            val alarmMinute = time?.get(1)?.toInt() ?: 0
            calendar[Calendar.MINUTE] = alarmMinute
            // Example: with "07:30" at 09:00, the calendar lands on 07:30 today, which has already
            // passed, so it moves to 07:30 tomorrow. At 06:00 the same setting fires today.
            if (calendar.timeInMillis <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_YEAR, 1)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 19, repeating alarms are inexact, so the system may shift delivery to
                // batch it with other alarms.
                alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calendar.timeInMillis, AlarmManager.INTERVAL_DAY,
                    pendingIntent
                )
            } else {
                alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    calendar.timeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent
                )
            }
            // Recording the time makes later intents skip scheduling until ALARM_TIME changes.
            SharedPreferenceHelper.putPref(CONSTANT.IS_TRIP_ALARM_SCHEDULE, alarmTime)
            Log.e(TAG, "updated ids is trip alarm set")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.e(TAG, "onStartCommand:")
        // IntentService's base implementation queues the intent for onHandleIntent and stops the
        // service once the queue is empty.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onCreate() {
        super.onCreate()
        Log.e(TAG, "onCreate service:")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e(TAG, "onCreate Destroy:")
    }
}
