/*
 * Holds one product type string, filled from the type key.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ItemProductType (
    @SerializedName("type")
    var type : String) : Serializable
