/*
 * Fetches sales and profit figures asynchronously through the session API and hands each outcome
 * to a SalesProfitDataSource. Both methods enqueue a Retrofit call and map its outcomes the same
 * way. A successful response with a body goes to onSuccess. A successful response without a body,
 * or an HTTP error, goes to onFailed with the fixed loading message. A transport failure goes to
 * onFailed with a connectivity message. One callback method fires per request.
 */
package com.smart.one_ka_partner_app.history.sales

import android.content.Context

import com.smart.one_ka_partner_app.models.SalesProfit
import com.smart.one_ka_partner_app.repositories.SessionRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SalesProfitRepository(context: Context) : SessionRepository(context)    {
    val TAG = SalesProfitRepository::class.java.simpleName

    fun getDailySalesProfit(callback: SalesProfitDataSource) {
        getApi().todaySalesProfit.enqueue(object: Callback<SalesProfit> {
            override fun onResponse(call: Call<SalesProfit>, response: Response<SalesProfit>) {

                // A successful response with a null body is reported through onFailed.
                val salesProfit = response.body()
                if (response.isSuccessful) {
                    if ( salesProfit != null) {
                        callback.onSuccess(salesProfit)
                    } else {
                        callback.onFailed("There's something wrong in loading your sales and profit, Please try again later.")
                    }
                } else {
                    val errMsg =
                        "There's something wrong in loading your sales and profit, Please try again later."
                    // The error response and the default text go to the inherited
                    // parseGenericErrorMessage, and its result is the message the caller receives.
                    callback.onFailed(parseGenericErrorMessage(response, errMsg))
                }
            }

            // Reached when no usable HTTP response arrives, such as a network or conversion
            // failure. The throwable is not passed on, so every such failure shows the same
            // connectivity text.
            override fun onFailure(call: Call<SalesProfit>, t: Throwable) {
                callback.onFailed("Please connect to your internet")
            }
        })
    }

    /**
     * Follows the same outcome mapping as getDailySalesProfit, but builds the request from
     * filterBy and date, which go to the API unchanged.
     */
    fun getFilteredSalesProfit(filterBy:String,date:String, callback: SalesProfitDataSource) {
        getApi().getSalesProfit( filterBy, date).enqueue(object: Callback<SalesProfit> {
            override fun onResponse(call: Call<SalesProfit>, response: Response<SalesProfit>) {

                val salesProfit = response.body()
                if (response.isSuccessful) {
                    if ( salesProfit != null) {
                        callback.onSuccess(salesProfit)
                    } else {
                        callback.onFailed("There's something wrong in loading your sales and profit, Please try again later.")
                    }
                } else {
                    val errMsg ="There's something wrong in loading your sales and profit, Please try again later."
                    callback.onFailed(parseGenericErrorMessage(response, errMsg))
                }
            }

            override fun onFailure(call: Call<SalesProfit>, t: Throwable) {
                callback.onFailed("Please connect to your internet")
            }
        })
    }
}
