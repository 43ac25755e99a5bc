package com.velvilia.driver.data.db.entity.otp

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The driver's open trip log, embedded in VerifyOtpData. Also a Room TypeConverter that stores a
 * TripLog as one JSON text column, like Vehicle does.
 */
class TripLog {

    @SerializedName("id")
    var id = 0

    @SerializedName("status")
    var status = 0

    @SerializedName("channel")
    var channel: String? = null

    @TypeConverter
    fun fromTripLog(tripLog: TripLog?): String? = tripLog?.let { Gson().toJson(it) }

    @TypeConverter
    fun toTripLog(json: String?): TripLog? = json?.let { Gson().fromJson(it, TripLog::class.java) }
}
