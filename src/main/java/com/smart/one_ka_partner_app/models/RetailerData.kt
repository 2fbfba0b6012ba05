/*
 * Gson fills profile from the JSON object attributes, next to the string id.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class RetailerData(
    val id: String,
    @SerializedName("attributes")
    val profile: Profile
)
