/*
 * Gson reads a registration reply into these fields, and the two SerializedName keys map the
 * snake_case JSON names to camelCase properties.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class RegistrationResponse(
    val data: RetailerData,
    val token: String,
    @SerializedName("is_for_logout_only")
    val isForLogoutOnly: Boolean,
    @SerializedName("mobile_last_digits")
    val mobileLastDigits: String
)
