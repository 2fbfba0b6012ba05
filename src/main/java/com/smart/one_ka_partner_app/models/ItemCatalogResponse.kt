/*
 * Holds ItemCatalogData entries from the data key plus PaginationMeta in meta.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ItemCatalogResponse(
    @SerializedName("data")
    val itemProductandBrand: List<ItemCatalogData>,
    var meta: PaginationMeta


)
