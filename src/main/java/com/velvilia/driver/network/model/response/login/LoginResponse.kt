/*
 * Login reply payload that holds only the otp_code string, left null when the key is absent.
 */
package com.velvilia.driver.network.model.response.login

import com.google.gson.annotations.SerializedName

class LoginResponse {

    @SerializedName("otp_code")
    var otpCode: String? = null
    override fun toString(): String {
        return "LoginResponse{" +
                "otp_code = '" + otpCode + '\'' +
                "}"
    }
}
