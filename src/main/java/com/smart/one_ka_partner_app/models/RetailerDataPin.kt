/*
 * Same shape as RetailerData plus a type string; the JSON key attributes fills profile.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class RetailerDataPin(
    val id: String,
    val type: String,
    @SerializedName("attributes")
    val profile: Profile
)
