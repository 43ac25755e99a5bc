/*
 * Url settings: terms and conditions, notification and socket auth strings, and a list of speed
 * polling ranges.
 */
package com.velvilia.driver.network.model.response.initialize

import com.google.gson.annotations.SerializedName

class Url {

    @SerializedName("terms_conditions")
    var termsConditions: String? = null

    @SerializedName("notification_auth")
    var notificationAuth: String? = null

    /**
     * Null when the key is missing, while an empty JSON array gives an empty list.
     */
    @SerializedName("speed_polling_ranges")
    var speedPollingRanges: List<SpeedPollingRangesItem>? = null

    @SerializedName("socket_auth")
    var socketAuth: String? = null

    /**
     * Prints the ranges list through each item's own toString.
     */
    override fun toString(): String {
        return "Url{" +
                "terms_conditions = '" + termsConditions + '\'' +
                ",speed_polling_ranges = '" + speedPollingRanges + '\'' +
                ",socket_auth = '" + socketAuth + '\'' +
                "}"
    }

}
