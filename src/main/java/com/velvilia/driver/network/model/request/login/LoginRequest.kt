/*
 * Login request body that pairs a numeric phone and its phone code with the client credentials,
 * each written by Gson under its annotated key.
 */
package com.velvilia.driver.network.model.request.login

import com.google.gson.annotations.SerializedName

class LoginRequest(
    @SerializedName("phone")
    var phone: Long,

    @SerializedName("client_secret")
    var clientSecret: String?,

    @SerializedName("client_id")
    var clientId: Int,

    @SerializedName("phone_code")
    var phoneCode: Int
) {
    /**
     * Phone is a Long, so a number such as 0712 is held and printed as 712, with no leading zero.
     */
    override fun toString(): String {
        return "LoginRequest{phone = '" + phone + '\'' +
                ",client_secret = '" + clientSecret + '\'' +
                ",client_id = '" + clientId + '\'' +
                ",phone_code = '" + phoneCode + '\'' +
                "}"
    }
}
