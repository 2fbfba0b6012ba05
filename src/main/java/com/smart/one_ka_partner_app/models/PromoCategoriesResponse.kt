/*
 * Maps a page of promo categories from key data, plus pagination meta.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class PromoCategoriesResponse(
    @SerializedName("data")
    var promoCategories: List<PromoCategory>,
    var meta: PaginationMeta
) {
}
