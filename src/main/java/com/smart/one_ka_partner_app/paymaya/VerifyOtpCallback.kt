/*
 * Relays the outcome of a Retrofit call for paymayaVerifyOTP to the setPaymayaEmailVerification
 * listener. A successful body goes to onSuccess, and a 502 gets a fixed message. Other error
 * responses are parsed with Gson, and the first error's detail goes to onFailed.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponseDetails
import com.smart.one_ka_partner_app.models.paymayaVerifyOTP
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyOtpCallback(private val callback :  PaymayaRegDataSource.setPaymayaEmailVerification): Callback<paymayaVerifyOTP> {
    override fun onResponse(call: Call<paymayaVerifyOTP>?, response: Response<paymayaVerifyOTP>?) {
        if (response != null) {
            val res = response.body()
            // A 2xx reply with a null body is sent down the error path, where its null error body
            // makes parsing fail and the generic message is used.
            if (response.isSuccessful && res!=null) {
                callback.onSuccess(res)
                return
            }
        }
        when {
            response == null -> throw NullPointerException()
            response.code() == 502 -> {
                callback.onFailed("Unable to process. Please try again later.")
            }
            else ->{
                try {
                    val gson = GsonBuilder().create()
                    var paymayaError: ErrorPaymayaResponse

                    paymayaError = gson.fromJson<ErrorPaymayaResponse>(response.errorBody()?.string(), ErrorPaymayaResponse::class.java)
                    var errorDetail : ErrorPaymayaResponseDetails?=null

                    // only the first reported error is passed on
                    for (details in paymayaError.errors) {
                        errorDetail  = details
                        // No error code is forwarded here, and an empty errors list leaves the
                        // listener without any callback.
                        callback.onFailed(errorDetail.detail)
                        break
                    }

                } catch (e: Exception) {
                    callback.onFailed("Unable to process. Please try again later.")
                }
            }
        }
    }

    /**
     * Retrofit calls this when no HTTP response was obtained, so the message assumes a connection
     * problem whatever the Throwable is.
     */
    override fun onFailure(call: Call<paymayaVerifyOTP>, t: Throwable) {
        callback.onFailed("There is something wrong with your internet connection, Please try again later.")
    }
}
