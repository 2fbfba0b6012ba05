/*
 * Carries the token read from the JSON key login-token, plus a url that may be null.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymayaTokenDetails(
    @SerializedName("login-token") val token: String,
    val url: String?
) : Serializable {
}
