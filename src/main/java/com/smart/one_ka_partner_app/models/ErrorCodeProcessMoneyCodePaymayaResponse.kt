/*
 * Top-level processing error response: data carries the error, and the status_code key fills
 * statusCode as a string.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ErrorCodeProcessMoneyCodePaymayaResponse(
    val data: ErrorCodeProcessMoneyCodePaymayaResponseDetails,
    @SerializedName("status_code") val statusCode: String,
)
