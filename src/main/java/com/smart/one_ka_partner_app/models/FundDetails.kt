/*
 * Fund transaction details read from JSON, where the key refno fills refNo; every field is
 * nullable and the class is Serializable.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FundDetails(
    @SerializedName("refno")
    val refNo:String?,
    val paymentChannel:String?,
    val amount:Double?,
    val instructions:String?,
    val icon:String?,
    val billerName:String?
):Serializable
