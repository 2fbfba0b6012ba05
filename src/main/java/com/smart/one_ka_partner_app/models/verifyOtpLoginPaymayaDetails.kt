/*
 * Maps the JSON key device_token onto the Kotlin property deviceToken through Gson.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class verifyOtpLoginPaymayaDetails(
    @SerializedName("device_token")
    val deviceToken : String
)
