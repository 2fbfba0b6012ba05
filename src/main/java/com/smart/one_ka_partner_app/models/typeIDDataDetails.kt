/*
 * Gson reads a description that may be null, plus a list of PrimaryListDetails under primary.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class typeIDDataDetails(
    @SerializedName("description")
    val description: String?,
    @SerializedName("primary")
    val primary: List<PrimaryListDetails>,
)
