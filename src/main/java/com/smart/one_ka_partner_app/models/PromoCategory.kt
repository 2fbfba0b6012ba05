/*
 * Gson model of a promo category whose name sits under the JSON "attributes" object.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PromoCategory(
    val id: String,
    @SerializedName("attributes") val details: PromoCategoryDetails,
) : Serializable
