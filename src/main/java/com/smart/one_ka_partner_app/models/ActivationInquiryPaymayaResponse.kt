/*
 * Gson-mapped activation inquiry response holding the retailer and verification ids, a status
 * string and the kyc_rrn value.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ActivationInquiryPaymayaResponse (
    @SerializedName("retailer_id")
    val retailerID:String,
    @SerializedName("verification_id")
    val verID: String,
    @SerializedName("status")
    val status:String,
    @SerializedName("kyc_rrn")
    val kycRnn:String

)
