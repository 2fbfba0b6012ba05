/*
 * Provider with a numeric id and its attributes under JSON "attributes".
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Provider(
    val id: Int,
    @SerializedName("attributes") val details: ProviderDetails,
) : Serializable
