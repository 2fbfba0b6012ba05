/*
 * Has the same device_token mapping as verifyOtpLoginPaymayaDetails, declared as a separate type.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class verifyOtpLoginPaymayaResponse(
    @SerializedName("device_token")
    val deviceToken : String
)
