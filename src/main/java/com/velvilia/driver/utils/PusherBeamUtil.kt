/*
 * Registers the device for Pusher Beams push notifications and binds it to the given driver user.
 * startPushNotification starts the Beams SDK with an instance id read from preferences, falling
 * back to a default string. authenticateBeam builds the Beams user id from a stored prefix plus
 * the user's id and gets a Beams token from a stored auth URL, sending the saved auth token as a
 * Bearer header. A preference flag set on success makes later calls skip authentication.
 */
package com.velvilia.driver.utils

import android.util.Log
import com.velvilia.driver.data.db.entity.otp.User
import com.velvilia.driver.data.preference.SharedPreferenceHelper
import com.velvilia.driver.service.ContextService
import com.pusher.pushnotifications.BeamsCallback
import com.pusher.pushnotifications.PushNotifications
import com.pusher.pushnotifications.PusherCallbackError
import com.pusher.pushnotifications.auth.AuthData
import com.pusher.pushnotifications.auth.AuthDataGetter
import com.pusher.pushnotifications.auth.BeamsTokenProvider

class PusherBeamUtil(val user: User) {
    private val TAG = PusherBeamUtil::class.java.simpleName

    fun startPushNotification() {
        // notification instance id
        PushNotifications.start(
            ContextService.instance.appContext!!.applicationContext,
            SharedPreferenceHelper
                .getPref(CONSTANT.NOTIFICATION_INSTANCE_ID, "YOUR_BEAMS_INSTANCE_ID")
        )
    }

    fun authenticateBeam() {
        val url = SharedPreferenceHelper.getPref(
            CONSTANT.NOTIFICATION_AUTH_URL,
            "https://api.fleet-app.example/driver/notification-auth"
        )
        val notifPrefix =
            SharedPreferenceHelper.getPref(CONSTANT.NOTIFICATION_PREFIX, "driver-")
        // For example, the default prefix "driver-" and a user id of 42 give "driver-42"; the same
        // value goes to setUserId and to the token request.
        val notificationId = notifPrefix + user.id
        //Auth headers and query params for the Beams token request
        val authDataGetter = object : AuthDataGetter {
            // The headers and query are built each time the token provider asks, so the auth token
            // stored at request time is the one sent.
            override fun getAuthData(): AuthData {
                val headers = HashMap<String, String>()
                headers["Authorization"] =
                    "Bearer " + SharedPreferenceHelper
                        .getPref(CONSTANT.AUTH_TOKEN, "")
                val queryParams = HashMap<String, String>()
                queryParams["notf_user_id"] = notificationId
                return AuthData(headers, queryParams)
            }
        }
        val beamsTokenProvider = BeamsTokenProvider(url, authDataGetter)

        //Check user authenticated at least once to prevent multiple authentication
        if (!SharedPreferenceHelper.getPref(CONSTANT.IS_NOTIF_AUTH, false)) {
            // Runs only while IS_NOTIF_AUTH is false, so each install authenticates at most once
            // successfully.
            PushNotifications.setUserId(
                notificationId,
                beamsTokenProvider,
                object : BeamsCallback<Void?, PusherCallbackError> {
                    override fun onSuccess(vararg values: Void?) {
                        SharedPreferenceHelper
                            .putPref(CONSTANT.IS_NOTIF_AUTH, true)
                        Log.e(
                            TAG,
                            "Successfully authenticated with Pusher Beams"
                        )
                    }

                    override fun onFailure(error: PusherCallbackError) {
                        Log.e(
                            TAG,
                            "Pusher Beams authentication failed: " + error.message
                        )
                        // Calls authenticateBeam again; the flag is still false, so it rebuilds
                        // the provider and repeats setUserId.
                        authenticateBeam()
                    }
                })
        } else {
            Log.e(TAG, "user already authenticate")
        }
    }
}
