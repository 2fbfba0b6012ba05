/*
 * Pairs an item id with its ItemCatalog attributes, read from the id and attributes keys.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class ItemCatalogData (@SerializedName ("id")var id : String,
                            @SerializedName ("attributes")
                            var itemCatalog: ItemCatalog):
    Serializable
