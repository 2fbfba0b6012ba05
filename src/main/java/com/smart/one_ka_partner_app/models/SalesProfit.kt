/*
 * The overall totals come as strings from total_profit and total_sales, and the rows for each
 * period arrive in data.
 */
package com.smart.one_ka_partner_app.models

import com.google.gson.annotations.SerializedName

data class SalesProfit(
    @SerializedName("total_profit")
    val totalProfit: String,
    @SerializedName("total_sales")
    val totalSales: String,
    val data: List<SalesProfitItem>
)
