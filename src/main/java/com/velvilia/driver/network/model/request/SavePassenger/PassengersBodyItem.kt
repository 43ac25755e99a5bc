package com.velvilia.driver.network.model.request.SavePassenger

import com.google.gson.annotations.SerializedName

/**
 * Holds one passenger entry with its id and pickup time string, used in the attendance and
 * end-trip bodies.
 */
data class PassengersBodyItem(
    @SerializedName("id")
    var id: Int? = null,
    @SerializedName("pickup_time")
    var pickupTime : String? = null
) {

}
