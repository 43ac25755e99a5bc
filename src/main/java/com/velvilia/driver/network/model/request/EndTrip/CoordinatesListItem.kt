package com.velvilia.driver.network.model.request.EndTrip

import com.google.gson.annotations.SerializedName

/**
 * Holds one GPS sample for an end-trip body, with all four values kept as strings under their JSON
 * names; toString shows only lng and lat.
 */
class CoordinatesListItem(
    @SerializedName("lng") var lng: String?,
    @SerializedName("lat") var lat: String?,
    @SerializedName("speed") var speed: String?,
    @SerializedName("timestamp") var timestamp: String?
) {
    override fun toString(): String {
        return "CoordinatesListItem{" +
                "lng = '" + lng + '\'' +
                ",lat = '" + lat + '\'' +
                "}"
    }
}
