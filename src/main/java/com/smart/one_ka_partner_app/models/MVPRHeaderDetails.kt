/*
 * Holds a login token along with an optional bearer token and name parts.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class MVPRHeaderDetails(
    @SerializedName("login-token")
    val logintoken: String,
    @SerializedName("Bearer Token")
    val Bearertoken: String?,
    @SerializedName("firstname")
    val firstname: String?,
    @SerializedName("lastname")
    val lastname: String?,
    @SerializedName("middlename")
    val middlename: String?
)
