/*
 * Fund category read from JSON, where the key sub_title fills subTitle; Serializable, so instances
 * can go through Java serialization.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class FundCategory(
    val id:String,
    val title:String,
    @SerializedName("sub_title")
    val subTitle:String,
    val icon:String,
    val instruction:String
):Serializable
