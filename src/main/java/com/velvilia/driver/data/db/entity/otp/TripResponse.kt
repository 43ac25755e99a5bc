/*
 * Gson model for a response whose only field is the trip_log object. toString prints it as
 * trip_log = '...'.
 */
package com.velvilia.driver.data.db.entity.otp

import com.google.gson.annotations.SerializedName

class TripResponse {

    @SerializedName("trip_log")
    var tripLog: TripLog? = null

    override fun toString(): String {
        return "TripResponse{" +
                "trip_log = '" + tripLog + '\'' +
                "}"
    }
}
