/*
 * Request body whose properties Gson writes under the snake_case keys given in the annotations;
 * every property except the Int clientId may be null.
 */
package com.velvilia.driver.network.model.request.initialize

import com.google.gson.annotations.SerializedName

class InitializeRequest(
    @SerializedName("app")
    var app: String?,

    @SerializedName("device_type")
    var deviceType: String?,

    @SerializedName("client_secret")
    var clientSecret: String?,

    @SerializedName("version")
    var version: String?,

    @SerializedName("client_id")
    var clientId: Int
) {

    /**
     * Wraps every value in single quotes, including the Int clientId, and a null value prints as
     * 'null'.
     */
    override fun toString(): String {
        return "InitializeRequest{app = '" + app + '\'' +
                ",device_type = '" + deviceType + '\'' +
                ",client_secret = '" + clientSecret + '\'' +
                ",version = '" + version + '\'' +
                ",client_id = '" + clientId + '\'' +
                "}"
    }
}
