package com.velvilia.driver

import android.content.ContentProvider
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo.DetailedState
import android.net.NetworkInfo.State
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import org.robolectric.RuntimeEnvironment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.pusher.pushnotifications.PushNotifications
import com.velvilia.driver.data.db.database.CaravanDatabase
import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.network.client.ApiClient
import com.velvilia.driver.repo.DriverRepository
import com.velvilia.driver.service.ContextService
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.APICONSTANT
import com.velvilia.driver.utils.CONSTANT
import fleet.backend.FleetBackend
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.android.controller.ActivityController
import java.time.Duration
import java.util.concurrent.FutureTask

/**
 * Runs the app as its host would: Robolectric plays the phone, the backend stand-in plays the
 * fleet server on 127.0.0.1, and each test starts from a fresh app (singletons reset).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var backend: FleetBackend
    var controller: ActivityController<MainActivity>? = null

    @Before
    fun startHost() {
        // An Android VM reports "Dalvik"; Retrofit then hands responses to the main thread, as on a phone.
        System.setProperty("java.vm.name", "Dalvik")
        if (System.getProperty("app.log") != null) ShadowLog.stream = System.out
        backend = FleetBackend(FleetBackend.defaultDataFile())
        backend.start()
        APICONSTANT.BASE_URL_DEV = backend.baseUrl
        installProviders()
        DriverRepository.resetInstance()
        clearStatic(CaravanDatabase::class.java, "sInstance")
        clearStatic(ApiClient::class.java, "retrofit")
        clearStatic(ApiClient::class.java, "okHttpClient")
        // The view-model factory keeps the first Application it was given; a new process has its own.
        clearStatic(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance")
        // Pusher Beams keeps its instance and per-instance stores in statics; a new process has none.
        clearStatic(PushNotifications::class.java, "instance")
        for ((owner, name) in listOf("internal.InstanceDeviceStateStore" to "deviceStateStores",
                "internal.ServerSyncHandler" to "serverSyncHandlers", "ServerSyncEventHandler" to "serverSyncEventHandlers")) {
            val field = Class.forName("com.pusher.pushnotifications.$owner").getDeclaredField(name)
            (field.apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        }
    }

    @After
    fun stopHost() {
        backend.stop()
    }

    /** Android creates the manifest's content providers (Firebase's init, Chuck's store) as the app starts. */
    private fun installProviders() {
        val context = RuntimeEnvironment.getApplication()
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
        for (provider in info.providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(provider.name) as Class<ContentProvider>, provider.authority)
        }
    }

    fun clearStatic(owner: Class<*>, name: String) {
        owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
    }

    /** Runs the main looper, letting background work (HTTP, Room) finish, until [done] holds. */
    fun idleUntil(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** Takes the network away (false) or gives a connected one back (true), as NetworkCheck sees it. */
    fun network(on: Boolean) {
        val connected = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED)
        val connectivity = ContextService.instance.appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(if (on) connected else null)
    }

    /** Lets the main looper's clock run, e.g. through the splash screen's delays. */
    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Runs [block] off the main thread, as Room and HTTP need, and returns its result. */
    fun <T> inBackground(block: () -> T): T = FutureTask(block).also { Thread(it).start() }.get()

    /** The user id the app asked Pusher Beams to bind (stored by Beams under the stored instance id). */
    fun beamsUserId(): String? = RuntimeEnvironment.getApplication().getSharedPreferences(
        "com.pusher.pushnotifications." + SharedPreferenceHelper.getPref(CONSTANT.NOTIFICATION_INSTANCE_ID, "") +
            ".PushNotificationsInstance", 0).getString("setUserIdHasBeenCalledWith", null)

    fun launch(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        return controller!!.get()
    }

    fun MainActivity.destination(): Int? =
        Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination?.id

    /** Launches the app and runs the splash screen until it has left for another screen. */
    fun launchPastSplash(): MainActivity {
        val activity = launch()
        idleFor(4500)
        idleUntil { activity.destination() != R.id.splashFragment }
        return activity
    }

    /** Signs [phone] in and runs the app onto vehicle options until its current-vehicle request has answered. */
    fun openVehicleOptions(phone: Long = 501234567): MainActivity {
        signIn(phone)
        val activity = launchPastSplash()
        idleUntil { activity.findViewById<View>(R.id.rl_van_success_container_id)?.visibility == View.VISIBLE }
        return activity
    }

    /** The intent of the first started service of class [service] not yet taken, or null. */
    fun takeStartedService(service: Class<*>): Intent? =
        generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .firstOrNull { it.component?.className == service.name }

    /** Signs the driver in at the backend and stores what the code screen stores on success. */
    fun signIn(phone: Long = 501234567, phoneCode: Int = 971): VerifyOtpData {
        val http = OkHttpClient()
        fun post(path: String, body: JsonObject): JsonObject {
            val request = Request.Builder().url(backend.baseUrl + path)
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build()
            return http.newCall(request).execute().use { Gson().fromJson(it.body()!!.string(), JsonObject::class.java) }
        }
        val login = JsonObject().apply {
            addProperty("phone", phone); addProperty("phone_code", phoneCode)
            addProperty("client_id", 2); addProperty("client_secret", "YOUR_API_KEY")
        }
        val code = post("driver/get-otp", login).getAsJsonObject("data")["otp_code"].asString
        login.addProperty("otp_code", code)
        val data = Gson().fromJson(post("driver/verify-otp", login)["data"], VerifyOtpData::class.java)
        data.isTripStarted = data.tripLog != null
        inBackground { CaravanDatabase.getInstance(ContextService.instance.appContext!!).userDAO().insertAll(data) }
        SharedPreferenceHelper.putPref(CONSTANT.AUTH_TOKEN, data.accessToken!!)
        return data
    }
}
