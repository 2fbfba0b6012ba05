/*
 * Gson reads status_code into statusCode, while data is a var and can be reassigned after parsing.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ProcessMoneyCodePaymayaResponse(
    var data: ProcessMoneyCodePaymayaResponseDetails,
    @SerializedName("status_code") val statusCode: String,
)
