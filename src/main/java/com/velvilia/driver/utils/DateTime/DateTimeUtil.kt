/*
 * Converts a timestamp between the local zone and UTC, and tests whether the current clock time
 * falls in an HH:mm window. Each parse uses the device's default time zone, so every HH:mm value
 * lands on the same epoch day and only hours and minutes are compared.
 */
package com.velvilia.driver.utils.DateTime

import android.util.Log

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object DateTimeUtil {

    // Formats the timestamp in local time, then re-formats the parsed value in UTC
    fun convertLocationTimeStamp(timeInMillisecond: Long, formate: String): String? {
        var timeStamp: String? = null
        val gmtFrmt = SimpleDateFormat(formate)
        val lclFrmt = SimpleDateFormat(formate)

        try {
            val tempDate = Date(timeInMillisecond)
            gmtFrmt.timeZone = TimeZone.getTimeZone("UTC")
            timeStamp = lclFrmt.format(tempDate)
            Log.e("DateTimeUtil", "current time $timeStamp")
            // Parsing the local text back gives the instant cut to the pattern's precision, and
            // formatting it in UTC shifts the fields by the zone offset. A ParseException yields
            // null.
            val date = lclFrmt.parse(timeStamp)
            timeStamp = gmtFrmt.format(date!!)
        } catch (e: ParseException) {
            e.printStackTrace()
            timeStamp = null
        }

        return timeStamp
    }

    fun isTimeBetweenTwoTimeForAlarm(initialTime: String?, finalTime: String?): Boolean {
        val inputParser = SimpleDateFormat("HH:mm")
        val formatter = SimpleDateFormat("HH:mm")
        val calendar = Calendar.getInstance()
        var date: Date? = null
        var currentDate: Date? = null
        var nextDate: Date? = null
        // Formatting and then re-parsing drops the seconds. At 09:30:45 the current time becomes
        // 09:30, so a 09:30 to 10:00 window includes it.
        val currentTime = inputParser.format(calendar.time)
        try {
            date = inputParser.parse(initialTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        try {
            currentDate = inputParser.parse(currentTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        try {
            nextDate = formatter.parse(finalTime)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Bounds are inclusive and do not wrap, so with 22:00 and 02:00 no time passes both tests.
        // A bound that can't be parsed stays null and the !! throws.
        return isWithinRange(currentDate!!, date!!, nextDate!!)
    }

    fun isWithinRange(testDate: Date, startDate: Date, endDate: Date): Boolean {
        return testDate.time >= startDate.time && testDate.time <= endDate.time
    }

}
