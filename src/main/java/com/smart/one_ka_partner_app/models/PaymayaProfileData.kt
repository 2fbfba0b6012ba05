/*
 * Gson-mapped profile whose snake_case JSON keys fill the camelCase properties; present_address
 * holds a nested address, which is also Serializable, so the whole profile serializes.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class PaymayaProfileData(
    @SerializedName("first_name")
    val firstName: String,
    @SerializedName("last_name")
    val lastName: String,
    @SerializedName("birth_date")
    val birthDate: String,
    @SerializedName("present_address")
    val presentAddress: PaymayaProfileAddressData,
):Serializable
