package com.velvilia.driver.network.model.request

import com.google.gson.annotations.SerializedName

/**
 * Builds the body for driver/start-trip from the chosen vehicle id and a start coordinate string;
 * toString prints only the vehicle id.
 */
class StartTripBody(
    @SerializedName("vehicle_id") var vehicleId: Int,
    @SerializedName("start_location_coordinate") var start_location_coordinate: String?
){
    override fun toString(): String{
        return "StartTripBody{" +
                "vehicle_id = '" + vehicleId + '\'' +
                "}"
    }
}
