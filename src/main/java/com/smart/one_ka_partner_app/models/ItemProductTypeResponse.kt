/*
 * Gson reads the JSON "data" array into itemProductType, while meta is matched by its own field
 * name.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ItemProductTypeResponse(
    @SerializedName("data")
     val itemProductType : List<ItemProductTypeData>,
     var meta: PaginationMeta
)
