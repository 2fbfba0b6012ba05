/*
 * Gson model of a KYC record that maps snake_case JSON keys such as id_type and selfie_img onto
 * camelCase fields, with each value kept as a String.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class KycDetail(
    @SerializedName("id_type")
    val idType:String,
    @SerializedName("id_number")
    val idNumber:String,

    @SerializedName("profile_img")
val profileImg:String,
    @SerializedName("id_img")
    val idImg:String,
    @SerializedName("selfie_img")
    val selfieImg:String
)
