/*
 * Request body that submits an OTP code along with the phone, its phone code and the device token
 * and type, each serialized under its annotated key.
 */
package com.velvilia.driver.network.model.request.otp

import com.google.gson.annotations.SerializedName

class OtpRequest(
    @SerializedName("phone")
    var phone: Long,

    @SerializedName("device_token")
    var deviceToken: String? ,

    @SerializedName("device_type")
    var deviceType: String? ,

    @SerializedName("otp_code")
    var otpCode: String,

    @SerializedName("phone_code")
    var phoneCode: Int
) {
    /**
     * otpCode is the only String here that cannot be null, so a code must exist before this is
     * built.
     */
    override fun toString(): String {
        return "OtpRequest{phone = '" + phone + '\'' +
                ",device_token = '" + deviceToken + '\'' +
                ",device_type = '" + deviceType + '\'' +
                ",otp_code = '" + otpCode + '\'' +
                ",phone_code = '" + phoneCode + '\'' +
                "}"
    }
}
