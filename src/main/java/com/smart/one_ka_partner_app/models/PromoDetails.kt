/*
 * Promo attributes decoded by Gson; snake_case keys map to camelCase properties, and amount is
 * kept as a String.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PromoDetails(

    val name: String,
    val amount: String,
    val description: String,
    @SerializedName("elp_keyword") val elpKeyword: String,
    @SerializedName("is_active") val isActive: Boolean,
    @SerializedName("ui_channel") val uiChannel: String,
) : Serializable
