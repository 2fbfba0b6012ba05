package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

/**
 * The access token, read from the same key as PaymayaAccessTokenResponse.
 */
data class accessTokenPaymayaResponse(
    @SerializedName("user_token")
    val userToken: String?
)
