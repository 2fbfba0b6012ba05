/*
 * Wraps the JSON "attributes" object as a BrandandProduct through Gson and implements
 * Serializable.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class BrandandProductData(
    @SerializedName("attributes")
    var itemBrandanProduct: BrandandProduct
) : Serializable
