/*
 * Location attributes, where Gson fills zipCode from the JSON key zip rather than zip_code.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class LocationInfo(
    var name: String,
    var code: String,
    @SerializedName("zip") var zipCode: String
)
