package com.velvilia.driver.utils.Runnable

import android.os.Handler
import android.widget.TextView

import com.crashlytics.android.Crashlytics

import java.util.Locale

/**
 * Shows the time since startTime as HH:mm:ss and reposts itself every second, the display's
 * resolution. Example: 3,725,000 ms gives 01:02:05.
 */
class TimerRunnable(var startTime: Long, private val timerView: TextView, private val handler: Handler) : Runnable {

    override fun run() {
        try {
            val timeInMillies = System.currentTimeMillis() - startTime
            val seconds = timeInMillies / 1000 % 60
            val minutes = timeInMillies / 60000 % 60
            // The hours wrap at 24, so elapsed days are not shown.
            val hours = timeInMillies / 3600000 % 24

            // Locale.US keeps the digits ASCII.
            val time = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
            timerView.text = time
            handler.postDelayed(this, 1000)
        } catch (ex: Exception) {
            Crashlytics.logException(ex)
        }
    }
}
