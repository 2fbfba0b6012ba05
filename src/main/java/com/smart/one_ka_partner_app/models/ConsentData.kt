/*
 * Gson model pairing a consent id with its details, read from the JSON key "attributes".
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ConsentData (
    var id: String,
    @SerializedName("attributes")
    var details : ConsentDetails
)
