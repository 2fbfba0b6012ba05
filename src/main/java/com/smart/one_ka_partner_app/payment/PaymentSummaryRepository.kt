/*
 * Sends a biller payment form through the session's api and reports the result to a
 * PaymentDataSource callback. onSuccess is called only for a successful reply that has a body. A
 * network failure gives a fixed connection message. A 400 reply has its error body parsed as
 * GenericMessageResponse so that its first error detail can be shown. Any other failure, or a
 * parse error, gives "Payment Failed". Each request ends in exactly one callback call.
 */
package com.smart.one_ka_partner_app.payment

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.PaymentResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository

import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentSummaryRepository(
    context: Context
) : SessionRepository(context) {

    val TAG = PaymentSummaryRepository::class.java.simpleName

    fun transact(formData: HashMap<String, String>, callback: PaymentDataSource) {
        Log.d(TAG, "FORMED DATA $formData")
        api.payBiller(formData).enqueue(object : Callback<PaymentResponse> {
            override fun onFailure(call: Call<PaymentResponse>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

            override fun onResponse(
                call: Call<PaymentResponse>,
                response: Response<PaymentResponse>
            ) {
                Log.d(TAG, "RAW RESPONSE " + response.raw())
                // A successful status with an empty body still counts as a failure and goes to the
                // else branch.
                if (response.isSuccessful && response.body() != null) {
                    callback.onSuccess()
                } else {
                    try {
                        if (response.code() == 400){
                            val gson = GsonBuilder().create()
                            val genericResponse = gson.fromJson(
                                response.errorBody()?.string(),
                                GenericMessageResponse::class.java
                            )
                            // Only the first error detail is reported
                            genericResponse.errors.forEach {
                                callback.onFailed(it.detail)
                                // The return leaves onResponse after the first detail, so onFailed
                                // runs only once. An empty errors list falls through to the
                                // generic message below.
                                return
                            }
                            callback.onFailed("Payment Failed")
                        }else{
                            callback.onFailed("Payment Failed")
                        }
                    } catch (e: Exception) {
                        callback.onFailed("Payment Failed")
                    }

                }
            }

        })
    }
}
