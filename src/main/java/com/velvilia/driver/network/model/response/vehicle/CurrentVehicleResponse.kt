/*
 * Wraps the one vehicle under the "vehicle" key, which stays null if absent.
 */
package com.velvilia.driver.network.model.response.vehicle

import com.google.gson.annotations.SerializedName

data class CurrentVehicleResponse(
    @SerializedName("vehicle")
    val vehicle: Vehicle? = null
)
