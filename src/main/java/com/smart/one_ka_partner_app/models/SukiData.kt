/*
 * Gson model pairing an id with details from the JSON "attributes" object.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class SukiData(
    val id: String,
    @SerializedName("attributes") val details: SukiDetails
)
