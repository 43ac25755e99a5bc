/*
 * Describes one vehicle as parsed by Gson. Every field is nullable, so any key missing from the
 * JSON leaves null rather than failing the parse.
 */
package com.velvilia.driver.network.model.response.vehicle

import com.google.gson.annotations.SerializedName

data class Vehicle(
    @SerializedName("image")
    val image: String? = null,
    @SerializedName("license_plate_no")
    val licensePlateNo: String? = null,
    @SerializedName("city")
    val city: String? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("capacity")
    val capacity: Int? = null,
    @SerializedName("status")
    val status: Int? = null
)
