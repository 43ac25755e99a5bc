/*
 * Holds the parsed reply that Gson builds from JSON, filling each field from the key named in its
 * SerializedName; a key missing from the reply keeps the field's initial value, such as false for
 * isForceUpdate.
 */
package com.velvilia.driver.network.model.response.initialize

import com.google.gson.annotations.SerializedName

class InitializeResponse {

    @SerializedName("url")
    var url: Url? = null

    @SerializedName("env_variables")
    var envVariables: EnvVariables? = null

    /**
     * Stays false unless the reply carries is_force_update as true.
     */
    @SerializedName("is_force_update")
    var isForceUpdate = false

    @SerializedName("version")
    var version: String? = null
}
