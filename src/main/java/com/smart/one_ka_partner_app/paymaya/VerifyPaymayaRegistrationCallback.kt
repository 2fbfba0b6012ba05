/*
 * Reports the result of a registration status check to a CheckRegStatusPaymayaDataSource listener.
 * A success with a body goes to onSuccess, and 502 and 504 give a fixed retry message. Statuses
 * 422 and 401 are forwarded as bare codes without reading the body. Any other status, 500
 * included, reports the first error detail from an ErrorPaymayaResponse body. When no HTTP
 * response arrives, a separate generic message is sent.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import com.smart.one_ka_partner_app.models.PaymayaCheckRegResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyPaymayaRegistrationCallback constructor(val callback: PaymayaTokenDataSource.CheckRegStatusPaymayaDataSource): Callback<PaymayaCheckRegResponse> {
    override fun onResponse(call: Call<PaymayaCheckRegResponse>, response: Response<PaymayaCheckRegResponse>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            callback.onSuccess(body)
        }
        else if(response.code()==502){
            callback.onFailed("Unable to process. Please try again later.")
        }
        else if(response.code()==504){
            callback.onFailed("Unable to process. Please try again later.")
        }
        else if(response.code()==422){
            // No body is parsed for 422 or 401; the listener must choose its handling from the
            // number alone.
            callback.onResponseCode(422)
        }
        else if(response.code()==401){
            callback.onResponseCode(401)
        }
        else if(response.code()==500){
            try {
                val gson = GsonBuilder().create()
                val pojo = gson.fromJson(response.errorBody()?.string(), ErrorPaymayaResponse::class.java)
                for (details in pojo.errors){
                    callback.onFailed(details.detail)
                    break
                }
            }catch (e: Exception) {
                callback.onFailed("Unable to process. Please try again later.")
            }
        }
        else {
            try {
                val gson = GsonBuilder().create()
                // A null or malformed error body throws here or when pojo.errors is read, and the
                // catch then reports the generic message.
                val pojo = gson.fromJson(response.errorBody()?.string(), ErrorPaymayaResponse::class.java)

                for (details in pojo.errors){
                    // Only the first listed error reaches the listener, and nothing is reported if
                    // the errors list is empty.
                    callback.onFailed(details.detail)
                    break
                }
            }catch (e: Exception) {
                callback.onFailed("Unable to process. Please try again later.")
            }
        }
    }
    override fun onFailure(call: Call<PaymayaCheckRegResponse>, t: Throwable) {
        callback.onFailed("Something went wrong, Please try again later")
    }
}
