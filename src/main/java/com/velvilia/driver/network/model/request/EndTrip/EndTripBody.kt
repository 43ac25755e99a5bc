package com.velvilia.driver.network.model.request.EndTrip

import com.velvilia.driver.network.model.request.SavePassenger.PassengersBodyItem
import com.google.gson.annotations.SerializedName

/**
 * Builds the request body for driver/end-trip from the recorded coordinates, the trip log id and
 * the picked passengers. The default Gson leaves out null fields, and toString prints only the
 * coordinates.
 */
class EndTripBody(
    @SerializedName("coordinates_list") var coordinatesList: List<CoordinatesListItem>?,
    @SerializedName("trip_log_id") var tripLogId: Int?,
    @SerializedName("passengers") var pickPassengers: ArrayList<PassengersBodyItem>
) {
    override fun toString(): String{
        return "EndTripBody{" +
                "coordinates_list = '" + coordinatesList + '\'' +
                "}"
    }
}
