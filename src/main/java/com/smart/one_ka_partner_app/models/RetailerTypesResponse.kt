/*
 * Gson fills retailerTypes from the JSON array under data, and each element becomes a
 * RetailerTypeData.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class RetailerTypesResponse(
    @SerializedName("data")
    val retailerTypes: List<RetailerTypeData>
)
