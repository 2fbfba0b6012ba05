/*
 * Reads a top-level login-token key while also nesting the token details under data.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class PaymayaTokenResponse(
    var data: PaymayaTokenDetails,
    @SerializedName("login-token") val token: String
) {
}
