/*
 * Describes one partner parsed by Gson, with limit_min, limit_max and icon_url read into renamed
 * properties.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

    /**
     * steps is the only nullable property, so callers must handle it being absent.
     */
    data class PaymayaPartners(
            val id: String,
            val name: String,
            val type: String,
            @SerializedName("limit_min")
            val minimumBalance: BalanceLimit,
            @SerializedName("limit_max")
            val maximumBalance: BalanceLimit,
            val maintenance: PartnerMaintenance,
            @SerializedName("icon_url") val partnerLogo: PartnerLogo,
            val steps: String?
)
