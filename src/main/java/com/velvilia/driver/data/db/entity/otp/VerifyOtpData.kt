package com.velvilia.driver.data.db.entity.otp

import androidx.room.Embedded
import androidx.room.Entity

import com.google.gson.annotations.SerializedName

@Entity(tableName = "VerifyOtpData")
class VerifyOtpData {

    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("expires_at")
    var expiresAt: String? = null

    @SerializedName("token_type")
    var tokenType: String? = null

    /**
     * Embedded puts the trip log's fields into this table's own columns.
     */
    @SerializedName("trip_log")
    @Embedded
    var tripLog: TripLog? = null

    @Embedded
    @SerializedName("user")
    var user:User?=null

    /**
     * Has no SerializedName, so Gson maps it by its field name.
     */
    var isTripStarted:Boolean? = null
    /**
     * Leaves out tripLog and isTripStarted.
     */
    override fun toString(): String {
        return "VerifyOtpData{" +
                "access_token = '" + accessToken + '\''.toString() +
                ",expires_at = '" + expiresAt + '\''.toString() +
                ",token_type = '" + tokenType + '\''.toString() +
                ",user = '" + user + '\''.toString() +
                "}"
    }
}
