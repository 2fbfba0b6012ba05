/*
 * Gson-mapped entry naming an item and its type, both held as strings.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class PrimaryListDetails(
    @SerializedName("name") val name: String,
    @SerializedName("type") val type: String
)
