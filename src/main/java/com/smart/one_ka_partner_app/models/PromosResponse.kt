/*
 * Page of promos: the JSON "data" array plus its pagination metadata.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class PromosResponse(
    @SerializedName("data") var promos: @JvmSuppressWildcards List<Promo>,
    var meta: PaginationMeta

)
