/*
 * Tests the vehicle-options logout: what a confirmed logout clears, how a server refusal is
 * reported, and how a cancel or a missing network leaves the session in place. launchSignedIn only
 * returns once the Beams binding exists, because logout is expected to undo it. The first test
 * also runs the reminder service and sets IS_NOTIF_AUTH beforehand, so there is an alarm and a
 * flag for logout to clear. The backend's token validity, the Room user table and the preferences
 * are checked together, because logout touches all three.
 */
package com.velvilia.driver

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.view.View
import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.service.TripAlarmService
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.CONSTANT
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

class LogoutTest : AppTest() {

    /** Signs in, reaches vehicle options and waits until the app has bound the driver at Beams. */
    private fun launchSignedIn(): MainActivity {
        signIn()
        val activity = launchPastSplash()
        idleUntil { beamsUserId() == "driver-1" }
        return activity
    }

    /**
     * Opens the confirmation dialog from the logout button and taps one of its buttons. The button
     * id chooses between cancel and confirm.
     */
    private fun confirmLogout(activity: MainActivity, button: Int) {
        activity.findViewById<View>(R.id.logout)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(button)!!.performClick()
    }

    /**
     * Reads the user rows off the main thread, as Room requires.
     */
    private fun storedUsers() = inBackground { CaravanDatabase.getInstance(RuntimeEnvironment.getApplication()).userDAO().getAll() }

    @Test
    fun logoutEndsTheSessionAndShowsSplash() {
        val activity = launchSignedIn()
        val token = SharedPreferenceHelper.getPref(CONSTANT.AUTH_TOKEN, "")
        // Android's part: run the reminder service vehicle options started. The Beams cloud's: its binding success sets IS_NOTIF_AUTH.
        val app = shadowOf(activity.application)
        var reminder: Intent? = null
        // The service start is posted asynchronously, so this polls the started-services list and
        // keeps the intent for the manual run below.
        idleUntil { reminder = app.allStartedServices.find { it.component?.className == TripAlarmService::class.java.name }; reminder != null }
        Robolectric.buildService(TripAlarmService::class.java, reminder).create().startCommand(0, 1)
        // The preference becomes non-empty only once the service has scheduled the alarm. The
        // alarm count below depends on that.
        idleUntil { SharedPreferenceHelper.getPref(CONSTANT.IS_TRIP_ALARM_SCHEDULE, "") != "" }
        SharedPreferenceHelper.putPref(CONSTANT.IS_NOTIF_AUTH, true)
        val alarms = shadowOf(activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        assertEquals(1, alarms.scheduledAlarms.size)

        confirmLogout(activity, R.id.btn_log_out_id)
        // Waits for both the toast and the emptied user table, because the network reply and the
        // database clear finish separately.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Logged out successfully" && storedUsers().isEmpty() }
        // The server must no longer accept the old token, so logout reached the backend and was
        // not only local.
        assertFalse(backend.isTokenValid(token))
        assertEquals(R.id.splashFragment, activity.destination())
        // The "x" default proves the token was stored as an empty string rather than removed. The
        // same applies to the true default for IS_NOTIF_AUTH and the "x" default for the alarm key
        // below.
        assertEquals("", SharedPreferenceHelper.getPref(CONSTANT.AUTH_TOKEN, "x"))
        assertEquals(null, beamsUserId())
        assertFalse(SharedPreferenceHelper.getPref(CONSTANT.IS_NOTIF_AUTH, true))
        assertEquals("", SharedPreferenceHelper.getPref(CONSTANT.IS_TRIP_ALARM_SCHEDULE, "x"))
        // Logout cancels the daily reminder that the service scheduled.
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun logoutRefusedByTheServerShowsItsStatus() {
        val activity = launchSignedIn()
        // The session already ended on the server: its own logout call with this token.
        val token = SharedPreferenceHelper.getPref(CONSTANT.AUTH_TOKEN, "")
        (URL(backend.baseUrl + "driver/logout").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            setRequestProperty("Authorization", "Bearer $token")
            assertEquals(200, responseCode)
        }
        confirmLogout(activity, R.id.btn_log_out_id)
        // The app shows the server's "Unauthorized" status as a toast.
        idleUntil { ShadowToast.getTextOfLatestToast() == "Unauthorized" }
    }

    @Test
    fun cancelOrNoNetworkKeepsTheDriverSignedIn() {
        val activity = launchSignedIn()
        val token = SharedPreferenceHelper.getPref(CONSTANT.AUTH_TOKEN, "")
        confirmLogout(activity, R.id.btn_cancel_dialog_id)
        // Cancel only closes the dialog; the assertions below cover the offline path.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        network(false)
        confirmLogout(activity, R.id.btn_log_out_id)
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast())
        // With no network the app stops before the request: the backend never sees the call, and
        // the token, the user row and the Beams binding all stay.
        assertFalse(backend.requests.contains("POST /driver/logout"))
        assertEquals(R.id.vehicleOptions, activity.destination())
        assertEquals(token, SharedPreferenceHelper.getPref(CONSTANT.AUTH_TOKEN, ""))
        assertEquals(1, storedUsers().size)
        assertEquals("driver-1", beamsUserId())
    }
}
