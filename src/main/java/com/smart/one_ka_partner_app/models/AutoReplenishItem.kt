/*
 * One auto-replenish record: its id and its detail attributes.
 */
package com.smart.one_ka_partner_app.models

data class AutoReplenishItem(
    val id: String,
    val attributes: AutoReplenishDetails
)
