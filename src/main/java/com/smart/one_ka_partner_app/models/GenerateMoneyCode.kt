/*
 * Holds money code details in data, which can be reassigned, plus the status_code string as
 * statusCode.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class GenerateMoneyCode(
    var data: GenerateMoneyCodeDetails,
    @SerializedName("status_code")
    val statusCode: String
)
