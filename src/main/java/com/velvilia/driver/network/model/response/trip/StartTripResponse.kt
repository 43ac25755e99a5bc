/*
 * Gson model for the trip-start reply: a trip log id and the passenger list.
 */
package com.velvilia.driver.network.model.response.trip

import com.google.gson.annotations.SerializedName

class StartTripResponse {

    /**
     * Keeps 0 if the JSON omits it.
     */
    @SerializedName("trip_log_id")
    var tripLogId = 0

    // Filled in by Gson only
    @SerializedName("passengers")
    var passengers: List<PassengersItem>? = null
        private set
}
