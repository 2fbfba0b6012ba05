package com.smart.one_ka_partner_app.models

/**
 * The wallet-replenish records under the top-level "data" key.
 */
data class AutoReplenishData(
    val data: List<AutoReplenishItem>
)
