/*
 * Holds one retailer type's name, read from the JSON key title, and is Serializable for Java
 * serialization.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class RetailerType(
    @SerializedName("title")
    var name : String
): Serializable
