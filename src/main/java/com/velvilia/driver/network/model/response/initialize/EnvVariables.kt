/*
 * Holds the env_variables block: a trip reminder string and nested Pusher and Notification
 * settings, each left null when its key is absent.
 */
package com.velvilia.driver.network.model.response.initialize

import com.google.gson.annotations.SerializedName

class EnvVariables {

    @SerializedName("trip_reminder")
    var tripReminder: String? = null

    @SerializedName("pusher")
    var pusher: Pusher? = null

    @SerializedName("notification")
    var notification: Notification? = null
}
