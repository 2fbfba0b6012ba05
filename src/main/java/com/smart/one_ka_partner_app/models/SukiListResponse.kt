/*
 * One response page: the JSON "data" array of entries plus its pagination meta.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class SukiListResponse(
    @SerializedName("data")
    var sukiList: List<SukiData>,
    var meta: PaginationMeta
)
