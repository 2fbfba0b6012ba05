/*
 * Describes one identity entry, with the JSON key registration_id read into regID.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymayaIdentitiesData(
    val type: String,
    val value: String,
    val verified: Boolean,
    @SerializedName("registration_id") val regID: String
) : Serializable
