package com.velvilia.driver.network.model.response.trip

import com.google.gson.annotations.SerializedName

/**
 * Unannotated fields match JSON keys by Kotlin name, so renaming is_picked or pick_up_time breaks
 * parsing.
 */
data class PassengersItem(
    @SerializedName("address") val address: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("image") val image: String? = null,
    @SerializedName("id") val id: Int? = null,
    var isSelect: Boolean? = null,
    var is_picked: Boolean? = false,
    val pick_up_time: String? = null

)
