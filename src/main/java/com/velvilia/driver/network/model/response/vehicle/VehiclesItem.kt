/*
 * A lighter vehicle entry inside the vehicles list, parsed by Gson, with a readable text form.
 */
package com.velvilia.driver.network.model.response.vehicle

import com.google.gson.annotations.SerializedName

class VehiclesItem {

    @SerializedName("city")
    var city: String? = null

    /**
     * Stays 0 when the JSON omits id.
     */
    @SerializedName("id")
    var id = 0

    /**
     * Typed Any, so Gson fills it with whatever JSON type arrives, such as a string, a map or
     * null.
     */
    @SerializedName("image")
    var image: Any? = null

    @SerializedName("license_plate_no")
    var licensePlateNo: String? = null

    override fun toString(): String {
        // Every value is quoted, the numeric id too, e.g. id = '5'.
        return "VehiclesItem{" +
                "image = '" + image + '\'' +
                ",license_plate_no = '" + licensePlateNo + '\'' +
                ",city = '" + city + '\'' +
                ",id = '" + id + '\'' +
                "}"
    }
}
