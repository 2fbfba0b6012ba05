/*
 * Holds one link; Gson fills url from the JSON key register_link.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class PaymayaResponseItem(
    @SerializedName("register_link")
    var url: String
)
