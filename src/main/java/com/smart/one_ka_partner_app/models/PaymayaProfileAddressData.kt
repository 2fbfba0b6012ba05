/*
 * Gson-mapped address: the JSON key zip_code fills zipCode, the other keys match the property
 * names, and Serializable allows Java serialization.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PaymayaProfileAddressData(
    var city: String,
    var country: String,
    var line1: String,
    var line2: String,
    var locality: String,
    var state: String,
    @SerializedName("zip_code")
    val zipCode: String,
):Serializable
