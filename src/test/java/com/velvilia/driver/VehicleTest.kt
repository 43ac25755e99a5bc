/*
 * Robolectric tests that open MainActivity's vehicle options against the local FleetBackend. They
 * check the driver details, the start-trip button, changing vehicle from the vans list, and how
 * both screens show offline and empty-list failures with a retry. The tests switch the network off
 * and on around clicks and wait with idleUntil until a condition holds. They confirm results
 * through the stored user row in CaravanDatabase and through the backend's log of "METHOD path"
 * request lines, which lets them count fetches.
 */
package com.velvilia.driver

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.service.ContextService
import com.velvilia.driver.service.TripAlarmService
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.APICONSTANT
import fleet.backend.FleetBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import java.io.File

/** Jobs 5 and 6: vehicle options and change vehicle, and the vans screen's empty and failed states. */
class VehicleTest : AppTest() {
    /**
     * Non-null lookup: a missing view fails the test right here with a NullPointerException.
     */
    private fun MainActivity.view(id: Int): View = findViewById<View>(id)!!
    /**
     * Gives null when the view is absent, so a text assertion fails by mismatch rather than by
     * exception.
     */
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()
    /**
     * False when the view is absent as well as when it is INVISIBLE or GONE, so it can be polled
     * before the view exists.
     */
    private fun MainActivity.shown(id: Int) = findViewById<View>(id)?.visibility == View.VISIBLE

    /**
     * Plate of the vehicle on the first stored user row, or null when that row has no user or no
     * vehicle; getAll()[0] throws if no row has been stored yet.
     */
    private fun storedPlate(): String? = inBackground {
        CaravanDatabase.getInstance(ContextService.instance.appContext!!).userDAO().getAll()[0].user?.vehicle?.licensePlateNo
    }

    @Test
    fun vehicleOptionsShowDriverAndAssignedVehicle() {
        val activity = openVehicleOptions()
        assertEquals("Omar Haddad", activity.text(R.id.tv_driver_name_id))
        // The number shows as +971 followed by groups of two, three and four digits.
        assertEquals("+971 50 123 4567", activity.text(R.id.tv_driver_num_id))
        // The start-trip button's own text is the assigned plate, and the button is enabled
        // because a vehicle is assigned; the next test covers the case without one.
        assertEquals("DXB 12345", activity.text(R.id.btn_start_trip))
        assertTrue(activity.view(R.id.btn_start_trip).isEnabled)
        // The same plate reached the database, not only the screen.
        assertEquals("DXB 12345", storedPlate())
        // Opening the options also started TripAlarmService.
        assertNotNull(takeStartedService(TripAlarmService::class.java))

        activity.view(R.id.btn_change_vehicle).performClick()
        // Change vehicle navigates to the vans list.
        idleUntil { activity.destination() == R.id.vansFragment }
        // Back to the options without a network: the failure panel; its retry asks again.
        network(false)
        activity.onBackPressed()
        // Both conditions are polled together, because being back on the options screen is not
        // enough: the failed fetch must also have shown its panel.
        idleUntil { activity.destination() == R.id.vehicleOptions && activity.shown(R.id.rl_failed_message_container_id) }
        assertEquals(activity.getString(R.string.no_internet_message), activity.text(R.id.tv_vehicle_list_failed_message_id))
        // The success container stays hidden while the failure panel shows.
        assertFalse(activity.shown(R.id.rl_van_success_container_id))
        network(true)
        activity.view(R.id.btn_vehicle_list_retry_id).performClick()
        idleUntil { activity.shown(R.id.rl_van_success_container_id) }
        assertEquals("DXB 12345", activity.text(R.id.btn_start_trip))
        // Two get-vehicle requests reached the backend, one from the first opening and one from
        // the retry; the offline attempt was never logged, so it is not counted.
        assertEquals(2, backend.requests.count { it == "GET /driver/get-vehicle" })
    }

    @Test
    fun vehicleOptionsWithoutVehicleDisableStartTrip() {
        // A different argument to openVehicleOptions; the assertions expect that driver to have no
        // vehicle, so start trip shows placeholder text and is disabled.
        val activity = openVehicleOptions(559876543)
        assertEquals("No vehicle assign", activity.text(R.id.btn_start_trip))
        assertFalse(activity.view(R.id.btn_start_trip).isEnabled)
    }

    @Test
    @Config(qualifiers = "h800dp") // room for every row
    fun tappedVehicleBecomesTheDriversVehicle() {
        val activity = openVehicleOptions()
        activity.view(R.id.btn_change_vehicle).performClick()
        // An itemCount of 3 means the data is bound, not that the rows are laid out, hence the
        // pause after it.
        idleUntil { activity.findViewById<RecyclerView>(R.id.rv_vehicle_list_id)?.adapter?.itemCount == 3 }
        idleFor(100) // a frame lays the rows out
        val list = activity.view(R.id.rv_vehicle_list_id) as RecyclerView
        // getChildAt indexes only laid-out children; these match adapter positions 0 to 2 only
        // because the tall screen fits all three rows.
        val rows = (0 until 3).map { list.getChildAt(it) }
        // Local helper for row views that shadows the activity helper; it throws if a row lacks
        // the id.
        fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
        // Each row reads as city, a space, then plate, in the order vehicles-list returns them.
        assertEquals(listOf("Dubai DXB 12345", "Dubai DXB 67890", "Sharjah SHJ 24680"),
            rows.map { it.text(R.id.tv_van_adapter_city_name_id) + " " + it.text(R.id.tv_van_adapter_vehicle_number_id) })

        // The second row, Dubai DXB 67890, is chosen.
        rows[1].performClick()
        // Choosing a vehicle returns to the options screen with the new plate on the start-trip
        // button.
        idleUntil { activity.destination() == R.id.vehicleOptions && activity.text(R.id.btn_start_trip) == "DXB 67890" }
        // The stored plate is polled on its own, as it may update after the screen does.
        idleUntil { storedPlate() == "DXB 67890" }
        // The choice went to the backend as a vehicle-change POST.
        assertTrue(backend.requests.contains("POST /driver/vehicle-change"))

        // Leaving the list before the server answers still stores the new vehicle. Offline, vehicle options
        // cannot fetch it again, so only the change's own reply can store it.
        activity.view(R.id.btn_change_vehicle).performClick()
        idleUntil { activity.findViewById<RecyclerView>(R.id.rv_vehicle_list_id)?.adapter?.itemCount == 3 }
        idleFor(100)
        (activity.view(R.id.rv_vehicle_list_id) as RecyclerView).getChildAt(2).performClick()
        // The network goes off only after the third row, SHJ 24680, has been tapped.
        network(false)
        activity.onBackPressed()
        // The list is gone before the reply is handled, as whenever the network is slower than the back press.
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.executePendingTransactions()
        idleUntil { storedPlate() == "SHJ 24680" }
    }

    @Test
    fun vansScreenShowsFailureWithRetryAndEmptyList() {
        // A fleet without vehicles: the stand-in restarted from its seed with an empty vehicle list.
        val seed = JsonParser().parse(FleetBackend.defaultDataFile().readText()).asJsonObject
        // The seed's vehicles are replaced by an empty array; the drivers and all other seed data
        // stay as they were.
        seed.add("vehicles", JsonArray())
        // FleetBackend reads its seed from a file, so the edited JSON goes to a temporary file
        // that is removed when the JVM exits.
        val data = File.createTempFile("fleet-data", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        backend.stop()
        // start() without a port takes any free one, so the new backend listens on a new port and
        // the app's development base URL must follow it before any screen opens.
        backend = FleetBackend(data).apply { start() }
        APICONSTANT.BASE_URL_DEV = backend.baseUrl

        val activity = openVehicleOptions()
        // Offline before the tap, so the vans list's first fetch fails.
        network(false)
        activity.view(R.id.btn_change_vehicle).performClick()
        idleUntil { activity.destination() == R.id.vansFragment && activity.shown(R.id.rl_failed_message_container_id) }
        assertEquals(activity.getString(R.string.no_internet_message), activity.text(R.id.tv_vehicle_list_failed_message_id))
        network(true)
        activity.view(R.id.btn_vehicle_list_retry_id).performClick()
        // Back online, the retry gets an empty list, which reuses the failure panel with this
        // message.
        idleUntil { activity.text(R.id.tv_vehicle_list_failed_message_id) == "No vehicles found" }
        assertTrue(activity.shown(R.id.rl_failed_message_container_id))
        // One vehicles-list request in total: only the retry reached the backend.
        assertEquals(1, backend.requests.count { it == "GET /driver/vehicles-list" })
    }
}
