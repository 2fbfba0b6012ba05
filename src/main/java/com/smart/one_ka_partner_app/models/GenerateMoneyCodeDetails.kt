/*
 * Money code with an optional amount; the JSON key expiry_date fills dateTime, which stays an
 * unparsed string.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GenerateMoneyCodeDetails(
    val code: String,
    val amount: Double?,
    @SerializedName("expiry_date")
    val dateTime: String
):Serializable
