/*
 * Fetches pay-bills sales and profit figures through the API supplied by SessionRepository and
 * reports the outcome to a SalesProfitDataSource callback. Both methods enqueue an asynchronous
 * Retrofit call, so they return at once and the callback fires later. On success the callback gets
 * the parsed SalesProfit, and on failure it gets a message string to show the user. No method
 * returns data directly, and each call sends a fresh request.
 */
package com.smart.one_ka_partner_app.history.sales

import android.content.Context

import com.smart.one_ka_partner_app.models.SalesProfit
import com.smart.one_ka_partner_app.repositories.SessionRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PayBillsProfitRepository (context: Context) : SessionRepository(context) {
    val TAG: String = PayBillsProfitRepository::class.java.simpleName
    
    /**
     * Uses getTodayPayBillsProfit, which takes no parameters, and the result arrives only through
     * callback.
     */
    fun getDailyPayBillsProfit(callback:SalesProfitDataSource) {
        getApi().getTodayPayBillsProfit().enqueue(object : Callback<SalesProfit> {
            override fun onResponse(call: Call<SalesProfit>, response: Response<SalesProfit>) {
                // The body is read before the status check, but it is only used in the successful
                // branch. Retrofit leaves body() null for unsuccessful responses.
                val salesProfit = response.body()
                // Only a successful response with a non-null body reaches onSuccess. A successful
                // response with a null body goes to onFailed with the default message. Any other status goes to
                // onFailed with the text from parseGenericErrorMessage, which is given the default
                // message.
                if (response.isSuccessful) {
                    if (salesProfit != null) {
                        callback.onSuccess(salesProfit)
                    } else {
                        callback.onFailed("There's something wrong in loading your sales and profit, Please try again later.")
                    }
                } else {
                    callback.onFailed(parseGenericErrorMessage(response, "There's something wrong in loading your sales and profit, Please try again later."))
                }
            }

            // Every transport-level failure is reported as a connectivity message, whatever the
            // Throwable is. t is never inspected.
            override fun onFailure(call: Call<SalesProfit>, t: Throwable) {
                callback.onFailed("Please connect to your internet")
            }
        })
    }

    /**
     * filterBy and date go to the API unchanged, with no checks here. The outcome handling matches
     * getDailyPayBillsProfit branch for branch.
     */
    fun getFilteredPayBillsProfit(filterBy: String, date: String,callback:SalesProfitDataSource) {
        getApi().getPayBillsProfit(filterBy, date).enqueue(object : Callback<SalesProfit> {
            override fun onResponse(call: Call<SalesProfit>, response: Response<SalesProfit>) {
                val salesProfit = response.body()
                if (response.isSuccessful) {
                    if (salesProfit != null) {
                        callback.onSuccess(salesProfit)
                    } else {
                        callback.onFailed("There's something wrong in loading your sales and profit, Please try again later.")
                    }
                } else {
                    callback.onFailed(parseGenericErrorMessage(response, "There's something wrong in loading your sales and profit, Please try again later."))
                }
            }

            override fun onFailure(call: Call<SalesProfit>, t: Throwable) {
                callback.onFailed("Please connect to your internet")
            }
        })
    }

    
}
