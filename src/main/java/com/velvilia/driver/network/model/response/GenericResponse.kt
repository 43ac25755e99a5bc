/*
 * Envelope for an API reply: code, success flag, message and error list, plus a typed payload in
 * data.
 */
package com.velvilia.driver.network.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GenericResponse<T> {

    @Expose
    @SerializedName("code")
    var code: Int? = null

    @Expose
    @SerializedName("success")
    var success: Boolean? = null

    @Expose
    @SerializedName("message")
    var message: String? = null

    @Expose
    @SerializedName("error_messages")
    var error_messages: List<Any>? = null

    /**
     * Gson decodes this as T only when given the full parameterized type; otherwise JSON objects
     * arrive as maps.
     */
    @Expose
    @SerializedName("data")
    var data: T? = null

}
