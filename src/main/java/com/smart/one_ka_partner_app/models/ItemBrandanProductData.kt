/*
 * Pairs an id with its name attributes, read from the id and attributes keys.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ItemBrandanProductData (
    @SerializedName ("attributes")
    var itemBrandanProduct: ItemBrandanProduct,
    @SerializedName ("id")
    var id: String ) :
    Serializable
