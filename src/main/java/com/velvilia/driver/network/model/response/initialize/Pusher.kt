/*
 * Settings object read from the pusher key: cluster, TLS flag, event name, and app id, key and
 * secret.
 */
package com.velvilia.driver.network.model.response.initialize

import com.google.gson.annotations.SerializedName

class Pusher {

    @SerializedName("cluster")
    var cluster: String? = null

    /**
     * Stays false when use_tls is absent, since Gson builds the object through the no-argument
     * constructor that sets this default.
     */
    @SerializedName("use_tls")
    var isUseTLS = false

    @SerializedName("event")
    var event: String? = null

    @SerializedName("secret")
    var pusherappsecret: String? = null

    @SerializedName("id")
    var pusherappid: String? = null

    @SerializedName("key")
    var pusherappkey: String? = null
}
