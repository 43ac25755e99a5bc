package com.velvilia.driver.network.model.request.SavePassenger

import com.google.gson.annotations.SerializedName

/**
 * Builds the body for driver/passengers-attendance, and the default Gson omits a null passengers
 * list.
 */
data class PassengerBody(
    @SerializedName("passengers")
    var passengers: ArrayList<PassengersBodyItem>? = null,
    @SerializedName("trip_log_id")
    var tripLogID: Int) {
}
