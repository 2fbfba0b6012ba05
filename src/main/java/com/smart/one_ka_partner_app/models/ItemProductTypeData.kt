/*
 * Gson model for one product type entry, taking its attributes object and its id from the JSON.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ItemProductTypeData(
    @SerializedName("attributes")
    var itemProductType : ItemProductType,
  @SerializedName("id")
   var id : String
):Serializable
