/*
 * Serializable address payload tied to a retailer, with each field mapped explicitly to its
 * snake_case JSON name. Unlike Address, it is not a Realm object, and all of its fields are
 * non-null strings.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AddressDataDetails(
    @SerializedName(value = "retailer_id")
    var retailerId: String,
    @SerializedName(value = "line")
    var line: String,
    @SerializedName(value = "province")
    var province: String,
    @SerializedName(value = "city_municipality")
    var cityMunicipality: String,
    @SerializedName(value = "postal_code")
    var postal: String,
    @SerializedName(value = "barangay")
    var barangay: String,
    @SerializedName(value = "full_address")
    var fullAddress: String
) : Serializable
