/*
 * Maps a response whose "data" key holds a list of ConsentData items, with jsonapi and paging
 * meta.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class TopUpListPartnerResponse(
    var jsonapi : ConsentJsonApi,
    @SerializedName("data")
    var consentList: List<ConsentData>,
    var meta: TopUpListPartnerMeta
)
