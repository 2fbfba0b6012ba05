/*
 * Fetches the fund categories asynchronously through the api inherited from SessionRepository and
 * reports the outcome to an ELoadDataSource.FundCategory callback. A successful HTTP response with
 * a body passes body.data to onSuccess. A failed status or an empty body produces a generic
 * onFailed message, and a transport failure produces a connection message.
 */
package com.smart.one_ka_partner_app.eload.wallet.category

import android.content.Context
import android.util.Log
import com.smart.one_ka_partner_app.data_source.ELoadDataSource
import com.smart.one_ka_partner_app.models.FundData
import com.smart.one_ka_partner_app.repositories.SessionRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FundCategoriesRepository(context: Context):SessionRepository(context) {
    val TAG= FundCategoriesRepository::class.java.simpleName
    fun getFundCategories(callback: ELoadDataSource.FundCategory) {
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread.
        api.fundCategory().enqueue(object : Callback<FundData> {
            override fun onResponse(call: Call<FundData>, response: Response<FundData>) {
                Log.d(TAG, "'RESPONSE ${response.raw()}")
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    callback.onSuccess(body.data)
                } else {
                    callback.onFailed("Something went wrong, Please try again later.")
                }
            }

            override fun onFailure(call: Call<FundData>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
}
