/*
 * Holds entry list from the data key plus a PaginationMeta in meta.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ItemBrandandProductResponse(
    @SerializedName("data")
    val itemProductandBrand: List<ItemBrandanProductData>,
    var meta: PaginationMeta


)
