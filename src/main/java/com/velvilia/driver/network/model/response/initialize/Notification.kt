/*
 * Notification settings read from env_variables: instance id, secret key and user prefix, each
 * left null when missing from the JSON.
 */
package com.velvilia.driver.network.model.response.initialize

import com.google.gson.annotations.SerializedName

class Notification {

    @SerializedName("instance_id")
    var instanceID: String? = null

    @SerializedName("secret_key")
    var secretKey: String? = null

    @SerializedName("user_prefix")
    var userPrefix: String? = null
}
