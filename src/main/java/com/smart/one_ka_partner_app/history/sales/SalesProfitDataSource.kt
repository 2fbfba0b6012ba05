/*
 * Callback reporting either a sales-and-profit result or an error message.
 */
package com.smart.one_ka_partner_app.history.sales

import com.smart.one_ka_partner_app.models.SalesProfit

interface SalesProfitDataSource {
    fun onSuccess(salesProfit: SalesProfit)

    fun onFailed(errMsg: String)
}
