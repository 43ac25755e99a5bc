/*
 * Tests the daily trip reminder from the alarm TripAlarmService schedules to the notification that
 * AlarmReceiver posts. The service is created and started by hand, as Android would do for a
 * started service, and the test waits until it stops itself. The alarm's time comes from the
 * ALARM_TIME preference. IS_TRIP_ALARM_SCHEDULE records the time last scheduled, which lets the
 * service leave an unchanged alarm alone and replace a changed one.
 */
package com.velvilia.driver

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.reciever.AlarmReceiver
import com.velvilia.driver.service.TripAlarmService
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.CONSTANT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import java.util.Calendar

/** Job 12: the daily trip reminder, from TripAlarmService's alarm to AlarmReceiver's notification. */
class TripReminderTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /** Plays Android's part for a started IntentService: creates it, delivers the intent, waits for its work. */
    private fun runTripAlarmService(intent: Intent = Intent(app, TripAlarmService::class.java)) {
        val service = Robolectric.buildService(TripAlarmService::class.java, intent).create().startCommand(0, 1).get()
        // The service stops itself when its work ends, so this is the point where the alarm has
        // been set.
        idleUntil { shadowOf(service).isStoppedBySelf }
    }

    private fun ScheduledAlarm.hourMinute(): String =
        Calendar.getInstance().apply { timeInMillis = triggerAtTime }.let { "%02d:%02d".format(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE]) }

    @Test
    fun dailyReminderPostsNotificationOpeningTheApp() {
        openVehicleOptions()
        // Uses the intent vehicle options actually started, not a new one built by the test.
        runTripAlarmService(takeStartedService(TripAlarmService::class.java)!!)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        // The alarm repeats once a day and wakes the device.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
        assertEquals("06:00", alarm.hourMinute())
        assertEquals("06:00", SharedPreferenceHelper.getPref(CONSTANT.IS_TRIP_ALARM_SCHEDULE, ""))
        assertEquals(AlarmReceiver::class.java.name, shadowOf(alarm.operation).savedIntent.component?.className)

        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Remembers the earlier notifications so that only the one posted by this alarm is checked
        // below.
        val earlier = notifications.allNotifications
        // Sending the saved PendingIntent plays the alarm firing and delivers it to AlarmReceiver.
        alarm.operation!!.send() // the alarm fires
        idleUntil { notifications.allNotifications.size > earlier.size }
        val reminder = (notifications.allNotifications - earlier).single()
        // The reminder posts on the channel with id "1".
        assertEquals("1", reminder.channelId)
        assertEquals(R.drawable.notification_icon, reminder.smallIcon.resId)
        val open = shadowOf(reminder.contentIntent)
        assertTrue(open.isActivity)
        assertEquals(MainActivity::class.java.name, open.savedIntent.component?.className)
    }

    @Test
    fun alarmIsScheduledOnceAndRescheduledWhenTimeChanges() {
        SharedPreferenceHelper.putPref(CONSTANT.ALARM_TIME, "06:00")
        runTripAlarmService()
        val first = alarms.scheduledAlarms.single()
        assertEquals("06:00", first.hourMinute())

        runTripAlarmService() // same time: left alone
        // Same object, not just an equal alarm: an unchanged time must not cancel and re-create
        // the alarm.
        assertSame(first, alarms.scheduledAlarms.single())

        // changed to a time already past today: the old alarm cancelled, a new one set for tomorrow
        val hourAgo = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) }
        // A time an hour ago is already past today. At 14:30, for example, this is "13:30", and
        // the next trigger must be tomorrow at 13:30.
        val time = "%02d:%02d".format(hourAgo[Calendar.HOUR_OF_DAY], hourAgo[Calendar.MINUTE])
        SharedPreferenceHelper.putPref(CONSTANT.ALARM_TIME, time)
        runTripAlarmService()
        assertTrue(shadowOf(first.operation).isCanceled)
        val next = alarms.scheduledAlarms.single()
        assertEquals(time, next.hourMinute())
        // The new trigger lies strictly in the future and no more than a day ahead.
        assertTrue(next.triggerAtTime - System.currentTimeMillis() in 1..AlarmManager.INTERVAL_DAY)
        assertEquals(time, SharedPreferenceHelper.getPref(CONSTANT.IS_TRIP_ALARM_SCHEDULE, ""))
    }
}
