/*
 * Passes the outcome of a request that sends a login OTP to a LoginSendOTPDataSource listener. A
 * successful response with a body goes to onSuccess, and 502 gives a fixed retry message. Every
 * other status, 504 included, is parsed as an ErrorPaymayaResponse, and the first error's detail
 * is shown. Transport failures are reported as a connection problem.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import com.smart.one_ka_partner_app.models.sendOtpLoginPaymayaResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SentOtpPaymayaCallback constructor(val callback: PaymayaTokenDataSource.LoginSendOTPDataSource): Callback<sendOtpLoginPaymayaResponse> {
    override fun onResponse(call: Call<sendOtpLoginPaymayaResponse>, response: Response<sendOtpLoginPaymayaResponse>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            callback.onSuccess(body)
        }
        else if(response.code()==502){
            callback.onFailed("Unable to process. Please try again later.")
        }
        else {

            try {
                val gson = GsonBuilder().create()
                // A missing or unparsable error body leaves pojo null or throws, and reading
                // pojo.errors then lands in the catch with the generic message.
                val pojo = gson.fromJson(response.errorBody()?.string(), ErrorPaymayaResponse::class.java)

                for (details in pojo.errors){
                    callback.onFailed(details.detail)
                    // The break stops after the first entry, so any further error details are
                    // never shown.
                    break
                }
            }catch (e: Exception) {
                callback.onFailed("Unable to process. Please try again later.")
            }

        }
    }
    override fun onFailure(call: Call<sendOtpLoginPaymayaResponse>, t: Throwable) {
        callback.onFailed("There is something wrong with your internet connection, Please try again later.")
    }
}
