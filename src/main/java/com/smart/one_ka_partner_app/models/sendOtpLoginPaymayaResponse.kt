/*
 * Maps the JSON key otp_id onto the Kotlin property otpId through Gson.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class sendOtpLoginPaymayaResponse(
    @SerializedName("otp_id")
    val otpId: String
)
