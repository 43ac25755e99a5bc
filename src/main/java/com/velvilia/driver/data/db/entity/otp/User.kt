package com.velvilia.driver.data.db.entity.otp

import androidx.room.TypeConverter

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * The signed-in driver, embedded in VerifyOtpData. Also a Room TypeConverter that stores a User as
 * one JSON text column, like Vehicle does.
 */
class User {

    @SerializedName("id")
    var id = 0

    @SerializedName("name")
    var name: String? = null

    @SerializedName("phone")
    var phone: String? = null

    @SerializedName("phone_code")
    var phoneCode: Int? = null

    @SerializedName("vehicle")
    var vehicle: Vehicle? = null

    @TypeConverter
    fun fromUser(user: User?): String? = user?.let { Gson().toJson(it) }

    @TypeConverter
    fun toUser(json: String?): User? = json?.let { Gson().fromJson(it, User::class.java) }
}
