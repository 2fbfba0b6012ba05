/*
 * Fetches the MinHeader model asynchronously through the api inherited from MHSessionRepository
 * and reports the result to a MinHeaderDataSource.MinHeader callback. Each call ends in exactly
 * one of onSuccess or onFailed.
 */
package com.smart.one_ka_partner_app.auth

import android.content.Context

import com.smart.one_ka_partner_app.auth.MINHeader.MHSessionRepository
import com.smart.one_ka_partner_app.models.MinHeader

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MinHeaderRepository(context: Context) : MHSessionRepository(context) {

    val TAG = MinHeaderRepository::class.java.simpleName

    fun getMinHeader(callback: MinHeaderDataSource.MinHeader) {
        api.getMinHeader().enqueue(object : Callback<MinHeader> {
            override fun onResponse(call: Call<MinHeader>, response: Response<MinHeader>) {
                // Unsuccessful responses and null bodies are reported through onFailed.
                if (response.isSuccessful) {
                    // The return here stops control from falling through to the onFailed call
                    // below.
                    response.body()?.let {
                        callback.onSuccess(response.body()!!)
                        return
                    }
                    response.body()?.let { callback.onSuccess(it) }
                }
                // The error text is the HTTP status message from the response, not anything from
                // its body.
                callback.onFailed(response.message())
            }

            // Network or conversion failures land here, and a fixed user-facing message replaces
            // the Throwable's details.
            override fun onFailure(call: Call<MinHeader>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")

            }
        })
    }
}
