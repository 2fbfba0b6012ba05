/*
 * Holds a MIN check reply: the wallet balance as text, a response code and a retailer SIM flag.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class MINCheckResponse(
    val walletBalance: String,
    @SerializedName("response_code") val responseCode: String,
    @SerializedName("is_retailer_sim") val isRetailerSim: Boolean
)
