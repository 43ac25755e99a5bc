/*
 * Room entity and Gson model for the sign-in response: token fields, plus trip log and user
 * flattened into the same row. The fixed key means each insert replaces the one stored record.
 */
package com.velvilia.driver.data.db.entity.otp

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity(tableName = "VerifyOtpData")
class VerifyOtpData {

    /**
     * The table keeps a single row, the signed-in driver.
     */
    @PrimaryKey
    var id: Int = 1

    @SerializedName("access_token")
    var accessToken: String? = null

    @SerializedName("expires_at")
    var expiresAt: String? = null

    @SerializedName("token_type")
    var tokenType: String? = null

    @SerializedName("trip_log")
    @Embedded(prefix = "trip_log_")
    var tripLog: TripLog? = null

    @Embedded(prefix = "user_")
    @SerializedName("user")
    var user:User?=null

    var isTripStarted:Boolean? = null
    override fun toString(): String {
        return "VerifyOtpData{" +
                "access_token = '" + accessToken + '\'' +
                ",expires_at = '" + expiresAt + '\'' +
                ",token_type = '" + tokenType + '\'' +
                ",user = '" + user + '\'' +
                "}"
    }
}
