/*
 * Drives a whole trip through MainActivity against the backend: start, passenger attendance,
 * location fixes through ShiftService, ending the trip, and resuming after a relaunch.
 * openTripScreen and startTrip build on each other, and locationSettingsOk plays the Play-services
 * settings result that reveals the start toggle. The backend's trip record, the preferences, the
 * Room tables and the visible screen are checked together, because starting and ending a trip
 * updates all of them. Services the app starts are run by hand, as Android would run them.
 */
package com.velvilia.driver

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ripplepulse.RipplePulseLayout
import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.data.db.entity.trip.LocationData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.service.ShiftService
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.ui.dialog.TripEndConfirmation
import com.velvilia.driver.utils.CONSTANT
import fleet.backend.Coordinate
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Jobs 7-10: start a trip, passenger attendance, location tracking, end the trip. */
class TripTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /**
     * Checks the visibility flag only; a view counts as shown here even if a parent is hidden.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs DAO calls off the main thread, as Room requires.
     */
    private fun <T> db(query: (CaravanDatabase) -> T): T = inBackground { query(CaravanDatabase.getInstance(app)) }

    /** Signed in with the location permission granted: vehicle options, Start Trip, the trip screen. */
    private fun openTripScreen(): MainActivity {
        val activity = openVehicleOptions()
        // Permissions are granted before Start Trip is clicked, so the trip screen does not ask
        // for them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        activity.findViewById<View>(R.id.btn_start_trip)!!.performClick()
        // Waits for the vehicle number too, because the trip screen fills its fields after it has
        // been navigated to.
        idleUntil { activity.destination() == R.id.tripFragment && activity.text(R.id.tv_trip_vehicle_number_id).isNotEmpty() }
        return activity
    }

    /** Plays Play services: the location-settings result reaches the activity, which forwards it. */
    private fun locationSettingsOk(activity: MainActivity) {
        // onActivityResult is protected, so reflection calls it with the app's location-settings
        // request code and RESULT_OK.
        ReflectionHelpers.callInstanceMethod<Unit>(activity, "onActivityResult",
            ClassParameter.from(Int::class.javaPrimitiveType!!, CONSTANT.LOCATION_ENABLED_LOCATION_CODE),
            ClassParameter.from(Int::class.javaPrimitiveType!!, Activity.RESULT_OK),
            ClassParameter.from(Intent::class.java, null))
        idle()
    }

    private fun startTrip(): MainActivity {
        val activity = openTripScreen()
        locationSettingsOk(activity)
        // The toggle reacts to a long click, not a plain one.
        activity.findViewById<View>(R.id.trip_shift_toggle_id)!!.performLongClick()
        idleUntil { activity.text(R.id.trip_shift_toggle_id) == activity.getString(R.string.trip_end) }
        return activity
    }

    @Test
    fun startTrip_sendsStartAndShowsTheRunningTrip() {
        val activity = openTripScreen()
        assertEquals("Omar Haddad", activity.text(R.id.tv_driver_name_id))
        assertEquals("Dubai", activity.text(R.id.tv_trip_city_name_id))
        assertEquals("DXB 12345", activity.text(R.id.tv_trip_vehicle_number_id))
        // The toggle stays hidden until location settings are confirmed.
        assertFalse(activity.shown(R.id.trip_shift_toggle_id))
        locationSettingsOk(activity)
        assertTrue(activity.shown(R.id.trip_shift_toggle_id))

        activity.findViewById<View>(R.id.trip_shift_toggle_id)!!.performLongClick()
        idleUntil { activity.text(R.id.trip_shift_toggle_id) == activity.getString(R.string.trip_end) }
        val trip = backend.trips.single()
        assertEquals(1, trip.vehicleId)
        // No fix under Robolectric (the client never connects): the fallback coordinate is sent.
        val start = JSONObject(trip.startCoordinate)
        assertEquals(25.276987, start.getString("lat").toDouble(), 0.0)
        assertEquals(55.296249, start.getString("lng").toDouble(), 0.0)
        // Starting the trip stores the trip's three passengers locally.
        assertEquals(listOf(101, 102, 103), db { it.passengerDao().getAllPassengers() }.map { it.id })
        assertTrue(SharedPreferenceHelper.getPref(CONSTANT.TRIP_START, false))
        assertEquals(trip.id, SharedPreferenceHelper.getPref(CONSTANT.TRIP_LOG_ID, 0))
        // The channel name gets a 12-character alphanumeric suffix from RandomString.
        assertTrue(SharedPreferenceHelper.getPref(CONSTANT.PUSHER_CHANNEL_NAME, "").matches(Regex("private-driver-[A-Za-z0-9]{12}")))
        assertTrue(activity.shown(R.id.rl_trip_end_content_id))
        assertFalse(activity.shown(R.id.rl_trip_start_content_id))
        assertTrue(activity.findViewById<RipplePulseLayout>(R.id.rl_trip_vehicle_container_id)!!.isPulsing)
        // The timer reads wall-clock time, so a real one-second sleep is needed before advancing
        // the looper, or the duration would still read zero.
        Thread.sleep(1000)
        idleFor(1000)
        assertTrue(activity.text(R.id.tv_trip_duration_id).matches(Regex("00:00:0[1-9]")))
        assertNotNull(takeStartedService(ShiftService::class.java))

        // During a trip, Up does nothing and stays on the trip screen, while Back finishes the
        // activity.
        assertFalse(activity.onSupportNavigateUp())
        assertEquals(R.id.tripFragment, activity.destination())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun passengerAttendance_picksSelectedPassengers() {
        val activity = startTrip()
        val firstTimer = activity.findViewById<TextView>(R.id.tv_trip_duration_id)!!
        activity.findViewById<View>(R.id.trip_passenger_id)!!.performClick()
        idleUntil { activity.destination() == R.id.passengerFragment }
        val list = activity.findViewById<RecyclerView>(R.id.rv_passenger_list_id)!!
        idleUntil { list.childCount == 3 }
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView
        assertEquals(listOf("Layla Karim", "Yusuf Rahman", "Mariam Saleh"),
            (0..2).map { row(it).findViewById<TextView>(R.id.tv_passenger_name_id)!!.text.toString() })
        row(0).performClick()
        // Clicking the second row twice unselects it again, so only the first passenger ends up
        // ticked.
        row(1).performClick()
        idle()
        row(1).performClick()
        idle()
        assertEquals(listOf(R.drawable.tick_enable_passenger, R.drawable.tick_disable_passenger, R.drawable.tick_disable_passenger),
            (0..2).map { shadowOf(row(it).findViewById<ImageView>(R.id.iv_tick_passenger_id)!!.drawable).createdFromResId })

        activity.onBackPressed()
        // Going back sends the picked passengers. The test waits until the backend has them.
        idleUntil { activity.destination() == R.id.tripFragment && backend.trips.single().passengers.isNotEmpty() }
        val picked = db { it.passengerDao().getPickedPassengers(1) }
        assertEquals(listOf(101), picked.map { it.id })
        assertTrue(picked[0].pick_up_time!!.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        // Only passenger 101 was sent, with the same pick-up time that was stored locally.
        assertEquals(mapOf(101 to picked[0].pick_up_time), backend.trips.single().passengers)

        // The rebuilt trip screen restores the running trip; only its own timer ticks on.
        locationSettingsOk(activity)
        // The old trip screen's timer view no longer updates, while the new screen's view keeps
        // counting.
        val stopped = firstTimer.text.toString()
        Thread.sleep(1000)
        idleFor(1000)
        assertEquals(stopped, firstTimer.text.toString())
        assertTrue(activity.text(R.id.tv_trip_duration_id).matches(Regex("00:0\\d:\\d\\d")))
    }

    @Test
    fun locationTracking_storesEachFixAsSent() {
        startTrip()
        // Android's part: the app asked for ShiftService; a started service runs when Android runs it.
        assertNotNull(takeStartedService(ShiftService::class.java))
        // Run as Android would run it. The foreground notification has id 1 and the text "Trip
        // Running".
        val service = Robolectric.buildService(ShiftService::class.java).create().startCommand(0, 1).get()
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
        assertEquals("Trip Running", shadowOf(shadowOf(service).lastForegroundNotification).contentText)
        // Fixes come from the service's LocationManager, so wait until it has one.
        idleUntil { ReflectionHelpers.getField<Any?>(service, "locationManager") != null }

        // Each send through PusherUtil logs one line starting with this text, so the count of
        // these lines measures the sends.
        fun pusherSends() = ShadowLog.getLogsForTag("PusherUtil").count { it.msg.startsWith("connection statte") }
        val sendsBefore = pusherSends()
        // Two fixes six seconds apart. Each should be stored once and sent once.
        for ((time, lat) in listOf(1700000000000L to 25.2048, 1700000006000L to 25.2051)) {
            service.onLocationChanged(Location("fused").apply { latitude = lat; longitude = 55.2708; speed = 12.5f; this.time = time })
        }
        idleUntil { db { it.locationDao().getAll() }.size == 2 }
        // Timestamps are formatted in UTC from the fix time, as TripRulesTest checks for
        // convertLocationTimeStamp.
        assertEquals(setOf("25.2048 55.2708 12.5 2023-11-14 22:13:20", "25.2051 55.2708 12.5 2023-11-14 22:13:26"),
            db { it.locationDao().getAll() }.map { "${it.lat} ${it.longitude} ${it.speed} ${it.timestamp}" }.toSet())
        assertEquals(2, pusherSends() - sendsBefore)
    }

    @Test
    fun shiftService_withoutStoredPollingRanges_stillRunsInTheForeground() {
        // An empty polling-range preference must not stop the service from going into the
        // foreground.
        SharedPreferenceHelper.putPref(CONSTANT.POLLING_RANGE, "")
        val service = Robolectric.buildService(ShiftService::class.java).create().startCommand(0, 1).get()
        assertEquals(1, shadowOf(service).lastForegroundNotificationId)
    }

    @Test
    fun endTrip_sendsStoredTripAndClearsIt() {
        val activity = startTrip()
        db {
            // Seeds one stored fix and one pick-up, which ending the trip must send and then
            // delete.
            it.locationDao().insert(LocationData("25.2048", "55.2708", "12.5", "2023-11-14 22:13:20"))
            it.passengerDao().updateIndividual(1, 1, 101, "10:15:00")
        }
        val toggle = activity.findViewById<View>(R.id.trip_shift_toggle_id)!!
        toggle.performLongClick()
        // A long click on a running trip asks for confirmation first. Cancel closes the dialog and
        // sends nothing.
        val cancelled = ShadowDialog.getLatestDialog() as TripEndConfirmation
        cancelled.findViewById<View>(R.id.btn_cancel_end_trip_dialog_id)!!.performClick()
        idle()
        assertFalse(cancelled.isShowing)
        assertFalse("POST /driver/end-trip" in backend.requests)

        toggle.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as TripEndConfirmation
        // A second long click builds a new dialog instead of reusing the cancelled one.
        assertTrue(dialog.isShowing && dialog !== cancelled)
        dialog.findViewById<View>(R.id.btn_confirm_end_trip_id)!!.performClick()
        idleUntil { activity.destination() == R.id.vehicleOptions }
        val trip = backend.trips.single()
        // The ended trip has status 2 and carries the seeded fix and pick-up time.
        assertEquals(2, trip.status)
        assertEquals(listOf(Coordinate("55.2708", "25.2048", "12.5", "2023-11-14 22:13:20")), trip.coordinates)
        assertEquals(mapOf(101 to "10:15:00"), trip.passengers)
        assertFalse(SharedPreferenceHelper.getPref(CONSTANT.TRIP_START, true))
        // TRIP_START_TIME is reset to -1, not removed, because the 0 default would otherwise be
        // returned.
        assertEquals(-1L, SharedPreferenceHelper.getPref(CONSTANT.TRIP_START_TIME, 0L))
        assertEquals("", SharedPreferenceHelper.getPref(CONSTANT.PUSHER_CHANNEL_NAME, "?"))
        assertEquals(0, db { it.locationDao().getAll().size + it.passengerDao().getAllPassengers().size })
        // Ending the trip also stops ShiftService.
        assertEquals(ShiftService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Back on vehicle options, the start button shows the vehicle number again.
        idleUntil { activity.findViewById<TextView>(R.id.btn_start_trip)?.text == "DXB 12345" }
    }

    @Test
    fun reopeningDuringATrip_resumesTheTimerFromTheStoredStart() {
        signIn()
        SharedPreferenceHelper.putPref(CONSTANT.TRIP_START, true)
        // A start time 90 s back should resume as 00:01:30, plus whatever seconds the launch
        // itself takes.
        SharedPreferenceHelper.putPref(CONSTANT.TRIP_START_TIME, System.currentTimeMillis() - 90_000)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = launchPastSplash()
        // With TRIP_START set, the launch lands straight on the trip screen instead of vehicle
        // options.
        assertEquals(R.id.tripFragment, activity.destination())
        locationSettingsOk(activity)
        assertEquals(activity.getString(R.string.trip_end), activity.text(R.id.trip_shift_toggle_id))
        assertTrue(activity.text(R.id.tv_trip_duration_id).matches(Regex("00:01:3\\d")))
    }
}
