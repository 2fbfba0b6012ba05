/*
 * Gson model for the target mobile number and payment status of an entry.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class SukiDetails(
    @SerializedName("target_mobile") val targetMobile: String,
    @SerializedName("payment_status") val paymentStatus: String? = ""
)
