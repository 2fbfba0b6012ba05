/*
 * One row's period, sales and profit, all kept as raw strings rather than parsed numbers.
 */
package com.smart.one_ka_partner_app.models

data class SalesProfitAttributes(
    val period: String,
    val sales: String,
    val profit: String
)
