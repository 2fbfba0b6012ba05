/*
 * Delivers the result of verifying a login OTP to a LoginVerifyOTPDataSource listener. A response
 * with a body goes to onSuccess, and 502 gives a fixed retry message. Any other status reports the
 * first detail from an ErrorPaymayaResponse error body, or the generic message if that body cannot
 * be read. Network failures are reported as a connection problem.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import com.smart.one_ka_partner_app.models.verifyOtpLoginPaymayaResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyOtpPaymayaCallback constructor(val callback: PaymayaTokenDataSource.LoginVerifyOTPDataSource): Callback<verifyOtpLoginPaymayaResponse> {
    override fun onResponse(call: Call<verifyOtpLoginPaymayaResponse>?, response: Response<verifyOtpLoginPaymayaResponse>?) {
        val body = response?.body()
        // If response is null, the !! throws a NullPointerException out of this method before any
        // listener call. Past this point response is smart-cast to non-null, which is why code()
        // and errorBody() need no safe calls.
        if (response?.isSuccessful!! && body != null) {
            callback.onSuccess(body)
        }else if(response.code()==502){
            callback.onFailed("Unable to process. Please try again later.")
        }

        else {

            try {
                val gson = GsonBuilder().create()
                // A null or malformed error body throws here or when pojo.errors is read, and the
                // catch reports the generic message.
                val pojo = gson.fromJson(response.errorBody()?.string(), ErrorPaymayaResponse::class.java)

                for (details in pojo.errors){
                    callback.onFailed(details.detail)
                    break
                }
            }catch (e: Exception) {
                callback.onFailed("Unable to process. Please try again later.")
            }

        }
    }

    override fun onFailure(call: Call<verifyOtpLoginPaymayaResponse>?, t: Throwable?) {
        callback.onFailed("There is something wrong with your internet connection, Please try again later.")
    }
}
