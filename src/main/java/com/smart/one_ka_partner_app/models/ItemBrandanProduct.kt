/*
 * Holds one name that Gson fills from the name key.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ItemBrandanProduct(
    @SerializedName("name")
    var name: String) : Serializable
