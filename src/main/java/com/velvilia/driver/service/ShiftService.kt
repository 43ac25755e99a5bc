/*
 * Runs as a foreground service during a shift and forwards device locations to TrackingViewModel.
 * onStartCommand loads the polling speed ranges from preferences, posts the ongoing notification,
 * then creates and initialises the view model. Location updates begin only after updateService is
 * called, which starts Pusher and builds and connects the location client. Once the client reports
 * a connection, a location request is made, and each reported location is sent through the view
 * model. onDestroy removes the request, clears Pusher and disconnects the client.
 */
package com.velvilia.driver.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.velvilia.driver.R
import com.velvilia.driver.data.db.entity.otp.VerifyOtpData
import com.velvilia.driver.data.pojo.RangeBound
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.ui.activity.MainActivity
import com.velvilia.driver.utils.CONSTANT
import com.velvilia.driver.utils.Utils
import com.velvilia.driver.utils.location.LocationManager
import com.velvilia.driver.viewmodel.TrackingViewModel
import com.crashlytics.android.Crashlytics

import kotlin.math.abs

class ShiftService : Service(), LocationManager.LocationChangeListener {
    private val TAG = ShiftService::class.java.simpleName

    private lateinit var trackingViewModel: TrackingViewModel
    var nextPollTime: Long = -1
    private lateinit var pollingMap: HashMap<String, RangeBound>
    var pollJson: String? = null

    private lateinit var locationManager: LocationManager
    lateinit var lastLocation: Location


    override fun googleClientConnected() {
        // This callback follows connectGoogleApiClient in enableLocations, so location updates are
        // requested only after the client is connected.
        locationManager.locationRequest(6)
    }

    override fun onLocationChanged(nextLocation: Location) {
            trackingViewModel.sendLocation(nextLocation)
    }


    /**
     * Returns the polling value of the first range that contains the speed, with both bounds
     * inclusive. If nothing matches, it returns 6000. HashMap order is unspecified, so when ranges
     * overlap, which range wins is not fixed. Example: with ranges 0–20 giving 5000 and 21–60
     * giving 10000, a speed of 20.5 falls between them and gets 6000.
     */
    private fun getNextTime(currentSpeed: Double): Long {
        for ((key, value) in pollingMap) {

            Utils.logError(
                TAG, "range in shift service " +
                        value.lowerBound
            )
            if (currentSpeed >= value.lowerBound.toDouble() && currentSpeed <= value.upperBound.toDouble())
                return value.polling
        }

        return 6000
    }

    private fun getDifferenceOfLocationtime(
        startDate: Location,
        endDate: Location
    ): Long {
        // Taking the absolute value makes the argument order irrelevant: fixes stamped 1000 and
        // 4000 give 3000 either way.
        val different = endDate.time - startDate.time

        return abs(different)
    }

    override fun onBind(intent: Intent?): IBinder? {

        // Returning null means the service cannot be bound; it is only ever started.
        return null
    }

    override fun onCreate() {

        super.onCreate()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            pollJson = SharedPreferenceHelper.getPref(CONSTANT.POLLING_RANGE, "")
            // No stored ranges give an empty map, so getNextTime falls back to its default.
            pollingMap = (Utils.stringToHashMap(pollJson) ?: HashMap()) as HashMap<String, RangeBound>

            // On Android O and later, the channel "1" used by the builder below must exist before
            // startForeground posts the notification.
            createNotificationChannel()
            val notificationIntent = Intent(this, MainActivity::class.java)

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            val pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)


            val notification = NotificationCompat.Builder(this, "1")
                .setContentTitle("Caravan")
                .setContentText("Trip Running")
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .build()
            // Foreground ID 1 is reused on each start command, so a repeated start updates the
            // single ongoing notification instead of adding another.
            startForeground(1, notification)
            // A new view model is created on every start command and replaces the previous
            // reference.
            trackingViewModel = TrackingViewModel(this)
            trackingViewModel.init()
            trackingViewModel.getUserForService()
        } catch (e: Exception) {
            // Any setup failure is only reported to Crashlytics; the service still returns
            // START_STICKY.
            Crashlytics.logException(e)
        }

        // With START_STICKY, the system recreates a killed service and calls onStartCommand again
        // with a null intent. That repeats the setup, but location tracking resumes only if
        // updateService is called again.
        return START_STICKY
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                "1",
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val manager = getSystemService(NotificationManager::class.java)
            // Creating a channel whose ID already exists keeps the existing channel, so repeating
            // this on every start does not add channels.
            manager!!.createNotificationChannel(serviceChannel)
        }
    }

    override fun onDestroy() {
        try {
            locationManager.removeRequest()
            trackingViewModel.clearPusher()
            locationManager.disconnectGoogleApiClient()
            super.onDestroy()
            Log.e(TAG, "onDestroy: service")
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }
    }

    /*
    INTITALISING LOCATION MANAGER IN SERVICE
     */
    private fun enableLocations() {
        // The service acts as both the Context and the LocationChangeListener, so connection and
        // location callbacks come back to this class.
        locationManager = LocationManager(this,  this)
        locationManager.buildGoogleApiClient()
        locationManager.connectGoogleApiClient()
        Utils.logError(TAG, "enableLocations")
    }

    /**
     * This must run after onStartCommand, since it uses trackingViewModel, which onStartCommand
     * creates.
     */
    fun updateService(verifyOtpData: VerifyOtpData) {
        trackingViewModel.initPusher()
        enableLocations()
        Utils.logError(TAG, " onStartCommand")
    }
}
