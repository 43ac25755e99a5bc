/*
 * Unit-tests three helpers the trip screens depend on, under Robolectric but without launching the
 * app. TimerRunnable formats elapsed time into a TextView and reposts itself on its Handler.
 * RandomString draws a fixed-length string from a symbol set and rejects bad arguments.
 * DateTimeUtil formats fix times in UTC. Each test builds its helper directly and restores any
 * global state it changes.
 */
package com.velvilia.driver

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.DateTime.DateTimeUtil
import com.velvilia.driver.utils.RandomString
import com.velvilia.driver.utils.Runnable.TimerRunnable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.SecureRandom
import java.time.Duration
import java.util.TimeZone

/** The rules the trip jobs rest on: the timer text, the channel's random string, fix timestamps. */
@RunWith(RobolectricTestRunner::class)
class TripRulesTest {

    @Test
    fun timer_showsElapsedTimeAsHoursMinutesSeconds_andTicksEverySecond() {
        val view = TextView(RuntimeEnvironment.getApplication())
        val looper = shadowOf(Looper.getMainLooper())
        // Starts 3,725,000 ms ago: 3,725 s is 1 h, 2 min and 5 s, so the text is "01:02:05".
        val timer = TimerRunnable(System.currentTimeMillis() - 3_725_000, view, Handler(Looper.getMainLooper()))
        timer.run()
        assertEquals("01:02:05", view.text.toString())
        // The runnable reposts itself exactly 1000 ms ahead on the main looper.
        assertEquals(1000, looper.nextScheduledTaskTime.toMillis() - SystemClock.uptimeMillis())
        // Hours wrap at 24: 25 h 0 min 5 s shows as 01:00:05.
        timer.startTime = System.currentTimeMillis() - (25 * 3_600_000L + 5_000)
        // startTime is changed between ticks, so the next tick formats from the new start time.
        looper.idleFor(Duration.ofSeconds(1))
        assertEquals("01:00:05", view.text.toString())
    }

    @Test
    fun randomString_drawsItsLengthFromItsSymbols() {
        assertTrue(RandomString(12, SecureRandom(), "ab").nextString().matches(Regex("[ab]{12}")))
        val defaults = RandomString()
        assertTrue(defaults.nextString().matches(Regex("[A-Za-z0-9]{21}")))
        // Two draws from the same instance differ, so the generator is not reseeded for each draw.
        assertNotEquals(defaults.nextString(), defaults.nextString())
        // A length of 0 and a one-symbol alphabet are both rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { RandomString(0) }
        assertThrows(IllegalArgumentException::class.java) { RandomString(4, SecureRandom(), "a") }
    }

    @Test
    fun locationTimeStamp_isTheInstantInUtc_whateverTheDeviceZone() {
        val zone = TimeZone.getDefault()
        try {
            // Kolkata is 5 h 30 min ahead of UTC, so any formatting in the device zone would shift
            // the expected strings.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
            assertEquals("2023-11-14 22:13:20", DateTimeUtil.convertLocationTimeStamp(1700000000000, CONSTANT.FULL_DATE_TIME_FORMATE))
            assertEquals("22:13:20", DateTimeUtil.convertLocationTimeStamp(1700000000000, CONSTANT.TIME_FORMATE))
        } finally {
            // Restores the default zone so other tests are not affected.
            TimeZone.setDefault(zone)
        }
    }
}
