/*
 * Reads the otp_id field of an OTP response into otpId.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class PaymayaOTPResponse(
    @SerializedName("otp_id") val otpId: String
)
