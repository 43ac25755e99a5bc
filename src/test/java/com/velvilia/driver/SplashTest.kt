/*
 * Tests the splash screen's initialise call and what it stores, the support-number dialog, and the
 * failure and retry path. runSplash waits until initialise ends in one of two visible outcomes, a
 * dialog or the login part, so one helper serves both success and failure tests. reseed swaps the
 * backend's data file between launches, which lets one test try several app versions or polling
 * ranges against the same app client. Preferences written by initialise are the main evidence,
 * read back with pref.
 */
package com.velvilia.driver

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.ui.dialog.InitializefailedDialog
import com.velvilia.driver.ui.dialog.SupportDailogConfirmation
import com.velvilia.driver.ui.dialog.UpdateVersionDialog
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.Utils
import fleet.backend.FleetBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs 1 and 2: the splash screen's initialise and its support numbers, and the rules initialise rests on. */
class SplashTest : AppTest() {
    private fun pref(key: String) = SharedPreferenceHelper.getPref(key, "")

    /**
     * The login part counts as shown once its slide-in animation has brought translationY back to
     * 0.
     */
    private fun MainActivity.loginPartShown() = findViewById<View>(R.id.linear_layout)!!.translationY == 0f

    /** Runs the splash screen until initialise has ended in a dialog or in the login part sliding in. */
    private fun runSplash(activity: MainActivity) {
        // Lets the splash screen's timed steps pass before polling in 100 ms steps for either
        // outcome.
        idleFor(4500)
        idleUntil { idleFor(100); ShadowDialog.getLatestDialog()?.isShowing == true || activity.loginPartShown() }
    }

    /** Restarts the stand-in, on the port the app's client was built for, from its seed changed by [edit]. */
    private fun reseed(edit: JsonObject.() -> Unit) {
        // Edits a copy of the default seed, so the default file stays the same for other tests.
        val seed = JsonParser().parse(FleetBackend.defaultDataFile().readText()).asJsonObject.apply(edit)
        val file = File.createTempFile("fleet-data", ".json").apply { deleteOnExit(); writeText(seed.toString()) }
        // Keeps the port from the base URL: a URL ending ":8080/" loses the slash and yields 8080.
        val port = backend.baseUrl.trimEnd('/').substringAfterLast(':').toInt()
        // Stops the old server first so that the port is free for the new one.
        backend.stop()
        backend = FleetBackend(file).apply { start(port) }
    }

    @Test
    fun startsAndInitialises() {
        val activity = launch()
        assertEquals(R.id.splashFragment, activity.destination())
        assertTrue(activity.findViewById<View>(R.id.image_view)!!.isShown)
        runSplash(activity)
        assertTrue(activity.loginPartShown())
        // Success shows no dialog at all: not the update dialog and not the failure dialog.
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(backend.baseUrl + "driver/socket-auth", pref(CONSTANT.SOCKET_URL))
        assertEquals("local-pusher-key", pref(CONSTANT.PUSHER_API_KEY))
        assertEquals("mt1", pref(CONSTANT.PUSHER_CLUSTER))
        assertEquals("driver-location-broadcast", pref(CONSTANT.PUSHER_EVENT))
        assertEquals("06:00", pref(CONSTANT.ALARM_TIME))
        assertEquals(backend.baseUrl + "driver/notification-auth", pref(CONSTANT.NOTIFICATION_AUTH_URL))
        assertEquals("driver-", pref(CONSTANT.NOTIFICATION_PREFIX))
        assertEquals("00000000-0000-0000-0000-000000000000", pref(CONSTANT.NOTIFICATION_INSTANCE_ID))
        // Polling ranges are stored as a serialized map, so only its keys are compared here.
        assertEquals(setOf("0-20", "21-60", "61"), Utils.stringToHashMap(pref(CONSTANT.POLLING_RANGE))!!.keys)
        activity.findViewById<View>(R.id.splash_login_btn)!!.performClick()
        assertEquals(R.id.loginFragment, activity.destination())
    }

    @Test
    fun supportNumbersOpenTheDialer() {
        val activity = launch()
        activity.findViewById<View>(R.id.splash_support_txt)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog() as SupportDailogConfirmation
        shadowOf(Looper.getMainLooper()).idle()
        // Position 1 is the second support number. The layout pass needs the looper drained first,
        // or the view holder is missing.
        val row = dialog.findViewById<RecyclerView>(R.id.rv_vehicle_list_id)!!.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("+971 50 765 4321", row.findViewById<TextView>(R.id.tv_phone_support)!!.text.toString())
        row.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        // The dial URI drops the spaces that the displayed number contains.
        assertEquals("tel:+971507654321", intent.dataString)
    }

    @Test
    fun versionAndPriorityDecideTheUpdateDialog() {
        fun updateOffered(version: String, force: Boolean): Boolean {
            reseed { getAsJsonObject("app").run { addProperty("version", version); addProperty("force_update", force) } }
            // Resetting makes getLatestDialog report only what this launch showed.
            ShadowDialog.reset()
            runSplash(launch())
            return ShadowDialog.getLatestDialog() is UpdateVersionDialog
        }
        assertTrue(updateOffered("1.2", true))
        // A forced update stores priority "1", and a non-forced one stores "0".
        assertEquals("1", pref(CONSTANT.APP_VERSION_PRORITY))
        assertTrue(updateOffered("1.2", true))
        assertTrue(updateOffered("1.2", false))
        assertEquals("0", pref(CONSTANT.APP_VERSION_PRORITY))
        // Whether the dialog appears depends on how the app compares the seeded version with its
        // own. "1.10" offers no dialog, and the stored priority stays "0" even though force is
        // true.
        assertFalse(updateOffered("1.10", true))
        assertEquals("0", pref(CONSTANT.APP_VERSION_PRORITY))
    }

    @Test
    fun pollingRangesStoredAsBounds() {
        reseed {
            add("speed_polling_ranges", JsonParser().parse("""[{"speed":"20-40","polling":"5"},{"speed":"61","polling":"3000"}]"""))
        }
        runSplash(launch())
        val ranges = Utils.stringToHashMap(pref(CONSTANT.POLLING_RANGE))!!
        // Stored bounds come from the app's parsing, not from the seed text alone: "20-40" keeps
        // 20..40, but "61" is stored as 70..600.
        assertEquals("20..40/5", ranges["20-40"]!!.run { "$lowerBound..$upperBound/$polling" })
        assertEquals("70..600/3000", ranges["61"]!!.run { "$lowerBound..$upperBound/$polling" })
    }

    @Test
    fun refusedOrOfflineInitialiseOffersRetry() {
        // A secret the backend refuses makes initialise fail with the backend's message as a
        // toast.
        backend.clientSecret = "x"
        val activity = launch()
        runSplash(activity)
        val refused = ShadowDialog.getLatestDialog() as InitializefailedDialog
        assertEquals("Invalid client credentials", ShadowToast.getTextOfLatestToast())
        network(false)
        // Retrying offline does not reach the server. It shows the offline toast and replaces the
        // failure dialog with a new one.
        refused.findViewById<View>(R.id.btn_update_dialog_id)!!.performClick()
        assertEquals("No Internet Available", ShadowToast.getTextOfLatestToast())
        val offline = ShadowDialog.getLatestDialog() as InitializefailedDialog
        assertFalse(refused.isShowing)
        network(true)
        backend.clientSecret = "YOUR_API_KEY"
        offline.findViewById<View>(R.id.btn_update_dialog_id)!!.performClick()
        // After restoring the network and the accepted secret, a retry from the newer dialog
        // completes initialise and closes it.
        idleUntil { idleFor(100); activity.loginPartShown() }
        assertFalse(offline.isShowing)
    }
}
