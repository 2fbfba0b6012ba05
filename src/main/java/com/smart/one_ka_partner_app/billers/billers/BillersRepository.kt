/*
 * Calls the billers API asynchronously through Retrofit and reports the outcome through
 * BillerDataSource callbacks. getBillers reports only success or a bare failure. searchBillers
 * also turns the API's error body into a message for the caller. Both pass on just the listings of
 * the response data.
 */
package com.smart.one_ka_partner_app.billers.billers

import android.content.Context
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.billers.BillerDataSource
import com.smart.one_ka_partner_app.models.BillersData
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BillersRepository(context: Context) : SessionRepository(context) {

    val TAG = BillersRepository::class.java.simpleName

    fun getBillers(category: String, callback: BillerDataSource.Billers) {

        // getApi comes from SessionRepository; enqueue returns at once and the result arrives in
        // one of the two overrides below.
        getApi().getBillers(category).enqueue(object: Callback<BillersData> {

            override fun onResponse(call: Call<BillersData>, response: Response<BillersData>) {
                // An HTTP error status becomes onFailed with no detail.
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback.onSuccess(it.data.listings)
                    }
                } else {
                    callback.onFailed()
                }
            }

            override fun onFailure(call: Call<BillersData>, t: Throwable) {
                callback.onFailed()
            }

        })

    }

    fun searchBillers(query: String, callback: BillerDataSource.BillersSearch) {
        getApi().searchBillers(query).enqueue(object : Callback<BillersData> {

            override fun onResponse(call: Call<BillersData>, response: Response<BillersData>) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        callback.onSuccess(it.data.listings)
                        // Returns so that a usable body skips the error parsing below; a
                        // successful response with a null body falls through to it.
                        return
                    }
                }

                // Reads the error body as GenericMessageResponse and reports only the first
                // error's detail, since the return exits onResponse. For example, errors [A, B]
                // give onFailed(A.detail). An empty list, or any exception while reading or
                // parsing, gives the generic message.
                try {
                    val gson = GsonBuilder().create()
                    val errorMessage = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                    errorMessage.errors.forEach { error ->
                        callback.onFailed(error.detail)
                        return
                    }
                    callback.onFailed("Failed to find biller")
                } catch (e: Exception) {
                    callback.onFailed("Failed to find biller")
                }

            }

            override fun onFailure(call: Call<BillersData>, t: Throwable) {
                // Transport failures such as no connection get a fixed connection message.
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }

}
