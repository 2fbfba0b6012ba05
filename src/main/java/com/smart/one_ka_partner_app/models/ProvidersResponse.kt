/*
 * Page of providers: the JSON "data" array plus pagination metadata.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class ProvidersResponse(
    @SerializedName("data") var providers: List<Provider>,
    var meta: PaginationMeta
)
