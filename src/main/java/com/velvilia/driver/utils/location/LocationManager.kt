/*
 * Wraps a Google Play services client for fused location and forwards its connection and location
 * callbacks to one LocationChangeListener. Calls must follow the client's life cycle. First
 * buildGoogleApiClient, then connectGoogleApiClient, then enabledLocationService or
 * locationRequest once googleClientConnected fires. removeRequest stops updates and
 * disconnectGoogleApiClient ends the session. googleApiClient is the only shared state and stays
 * null until it is built, so connectGoogleApiClient throws on an unbuilt manager.
 */
package com.velvilia.driver.utils.location

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment

import com.velvilia.driver.utils.CONSTANT
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes

import java.util.concurrent.TimeUnit

class LocationManager(private val context: Context, private val locationChangeListener: LocationChangeListener) : GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    private var googleApiClient: GoogleApiClient? = null
    private val TAG = LocationManager::class.java.simpleName

    override fun onConnected(bundle: Bundle?) {
        locationChangeListener.googleClientConnected()
        Log.e(TAG, "onConnected: ")
    }

    override fun onConnectionSuspended(i: Int) {
        Log.e(TAG, "onConnectionSuspended: ")
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.e(TAG, "onConnectionFailed: ")
    }

    override fun onLocationChanged(location: Location) {
        Log.e(TAG, "onLocationChanged: ")
        locationChangeListener.onLocationChanged(location)
    }

    fun buildGoogleApiClient() {
        googleApiClient = GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build()
    }

    fun connectGoogleApiClient() {
        googleApiClient!!.connect()
    }

    /**
     * Checks the device settings against a high-accuracy request and lets the fragment handle both
     * outcomes under CONSTANT.LOCATION_ENABLED_LOCATION_CODE.
     */
    fun enabledLocationService(fragment: Fragment) {
        val mLocationRequest = LocationRequest.create()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        mLocationRequest.interval = 1000
        mLocationRequest.fastestInterval = 1000

        val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest)

        builder.setAlwaysShow(true)
        val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build())

        result.setResultCallback { result1 ->
            val status = result1.status
            val statusCode = status.statusCode
            when (statusCode) {
                LocationSettingsStatusCodes.SUCCESS -> {
                    Log.e(TAG, "settingsRequest: success" )
                    // The settings are already satisfied, so this calls the fragment's
                    // onActivityResult directly with RESULT_OK, and the same handler runs as after
                    // the dialog.
                    fragment.onActivityResult(CONSTANT.LOCATION_ENABLED_LOCATION_CODE, Activity.RESULT_OK, null)
                }
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    Log.e(TAG, "settingsRequest: RESOLUTION_REQUIRED" )
                    val activity: Activity? = fragment.activity
                    // Shows the system dialog. Its answer comes through the activity's
                    // onActivityResult with the same request code, not through this callback. A
                    // SendIntentException is swallowed.
                    status.startResolutionForResult(activity, CONSTANT.LOCATION_ENABLED_LOCATION_CODE)

                } catch (e: IntentSender.SendIntentException) {
                }
                // Only logs, so the fragment gets no result here. Any other status code is ignored
                // as well.
                LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> Log.e(TAG, "settingsRequest: SETTINGS_CHANGE_UNAVAILABLE" )
            }
        }
    }

    fun locationRequest(locationTime: Int) {

        // Converts seconds to milliseconds, so 5 becomes 5000. The value is used as both the
        // interval and the fastest interval, so updates are not accepted more often than that.
        val durationInLong = TimeUnit.SECONDS.toMillis(locationTime.toLong())
        Log.e(TAG, "durationInLong: $durationInLong")
        val request = LocationRequest.create()
        request.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        request.interval = durationInLong
        request.fastestInterval = durationInLong
        // Requires a connected client. Updates come back to this manager's onLocationChanged,
        // which forwards them.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, request, this)
    }

    fun removeRequest() {
        // Must pass the same listener instance given to requestLocationUpdates, or the updates
        // will not stop.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this)
    }

    fun disconnectGoogleApiClient() {
        if (googleApiClient != null) {
            googleApiClient!!.disconnect()
        }
    }

    interface LocationChangeListener {
        fun googleClientConnected()
        fun onLocationChanged(location: Location)
    }
}
