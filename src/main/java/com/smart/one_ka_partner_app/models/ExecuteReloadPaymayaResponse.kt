/*
 * Wraps the reload result details together with a status code that Gson reads from the JSON key
 * "status_code".
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ExecuteReloadPaymayaResponse(
    var data: ExecuteReloadPaymayaResponseDetails,
    @SerializedName("status_code") val statusCode: String
)
