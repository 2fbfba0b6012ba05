/*
 * Gson fills mobo from the hyphenated JSON key named in SerializedName.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class MinHeader(
    @SerializedName("x-nokia-msisdn")
    var mobo: String
)
