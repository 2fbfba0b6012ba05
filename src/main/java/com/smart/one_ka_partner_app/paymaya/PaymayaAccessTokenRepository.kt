/*
 * Wraps two token requests made through getApi(), which comes from the
 * SessionPaymayaAccessTokenRepository base, and turns each asynchronous Retrofit result into calls
 * on a listener. A successful response with a body goes to onSuccess. Otherwise, 502 and 504 get a
 * fixed retry message, and any other status has its error body parsed with Gson into
 * ErrorPaymayaResponse so that the first error's detail reaches onFailed. A transport failure,
 * with no HTTP response at all, gets a connectivity message. The callbacks run later, when
 * Retrofit delivers the result, not before the method returns.
 */
package com.smart.one_ka_partner_app.paymaya

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import com.smart.one_ka_partner_app.models.PaymayaAccessTokenResponse
import com.smart.one_ka_partner_app.models.accessTokenPaymayaResponse
import com.smart.one_ka_partner_app.repositories.SessionPaymayaAccessTokenRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymayaAccessTokenRepository (context : Context) : SessionPaymayaAccessTokenRepository(context) {

    val TAG = PaymayaAccessTokenRepository::class.java.simpleName

    /**
     * Sends jsonObject as the request argument, and reports to this listener only through
     * onSuccess and onFailed, so a 504 reaches the caller as text alone.
     */
    fun getAccessToken(jsonObject:JsonObject, callback: PaymayaRegDataSource.PaymayaAccessTokenDataSource) {
        getApi().getAccessToken(jsonObject).enqueue(object : Callback<PaymayaAccessTokenResponse>
            {
            override fun onResponse(call: Call<PaymayaAccessTokenResponse>?, response: Response<PaymayaAccessTokenResponse>?) {
                if (response != null) {
                    val responseBody = response.body()
                    // Success needs both a 2xx status and a parsed body. A 2xx with an empty body
                    // falls to the last branch, finds no error body to parse, and ends in the
                    // catch's generic message.
                    if (response.isSuccessful && responseBody != null) {
                        callback.onSuccess(responseBody)
                    } else {
                        if (response.code() == 502)
                            callback.onFailed("Unable to process. Please try again later.")
                        else if (response.code() == 504){
                            callback.onFailed("Unable to process. Please try again later.")
                        } else {
                            try {
                                val gson = GsonBuilder().create()
                                val mError: ErrorPaymayaResponse
                                val responseBodyError = response.errorBody()
                                // The error body is consumed by string(). A missing body makes
                                // Gson return null and malformed JSON makes it throw; either way
                                // the catch sends the generic message.
                                mError = gson.fromJson(responseBodyError?.string(), ErrorPaymayaResponse::class.java)

                                // Only the first error's detail is reported, because the break
                                // stops after one onFailed.
                                for (err in mError.errors){
                                    callback.onFailed(err.detail)
                                    break
                                }
                            } catch (e: Exception) {
                                callback.onFailed("Unable to process. Please try again later.")
                            }
                        }
                    }
                } else {
                    throw NullPointerException()
                }
            }

            override fun onFailure(call: Call<PaymayaAccessTokenResponse>?, t: Throwable?) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Unlike getAccessToken, this request takes no arguments, and its listener also has
     * onResponseCode.
     */
    fun paymayaAccessToken(callback: PaymayaTokenDataSource.PaymayaAccessTokenDataSource) {

        getApi().paymayaAccessToken().enqueue(object : Callback<accessTokenPaymayaResponse> {
            override fun onResponse(call: Call<accessTokenPaymayaResponse>?, response: Response<accessTokenPaymayaResponse>) {
                val responseBody = response.body()
                if (response.isSuccessful && responseBody != null) {
                    callback.onSuccess(responseBody)
                } else {
                    if (response.code() == 502)
                        callback.onFailed("Unable to process. Please try again later.")
                    else if(response.code() == 504) {
                        callback.onFailed("Unable to process. Please try again later.")
                        // On 504 the caller gets the message first and then the code, so one
                        // request produces two callbacks. A 502 yields only the message.
                        callback.onResponseCode(504)
                    } else {
                        try {
                            val gson = GsonBuilder().create()
                            val mError: ErrorPaymayaResponse
                            val responseBodyError = response.errorBody()
                            mError = gson.fromJson(responseBodyError?.string(), ErrorPaymayaResponse::class.java)

                            for (err in mError.errors){
                                callback.onFailed(err.detail)
                                break
                            }
                        } catch (e: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    }
                }
            }

            override fun onFailure(call: Call<accessTokenPaymayaResponse>?, t: Throwable?) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
}
