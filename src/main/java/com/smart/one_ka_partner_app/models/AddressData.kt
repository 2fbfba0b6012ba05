/*
 * Gson wrapper that pairs a type and an id with the address fields nested under attributes.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class AddressData(
    val type: String,
    val id: String,
    @SerializedName(value = "attributes") val profile: Address
)
