/*
 * Pairs a promo id with details from the JSON key attributes.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Promo(
    val id: String,
    @SerializedName("attributes")
    val details: PromoDetails
) : Serializable
