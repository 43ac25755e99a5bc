/*
 * Gson model for the list under the "vehicles" key.
 */
package com.velvilia.driver.network.model.response.vehicle

import com.google.gson.annotations.SerializedName

class VehicleResponse {

    @SerializedName("vehicles")
    var vehicles: List<VehiclesItem>? = null

    /**
     * A null list prints as null, and otherwise each item's own toString is used.
     */
    override fun toString(): String {
        return "VehicleResponse{" +
                "vehicles = '" + vehicles + '\'' +
                "}"
    }
}
