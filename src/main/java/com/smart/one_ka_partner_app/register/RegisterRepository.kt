/*
 * Sends registration payloads through the session API and turns each Retrofit result into calls on
 * an OnRegisterCallback. Both methods enqueue the request asynchronously and treat a response as
 * success only when it is successful and has a body. Every other response becomes a single error
 * message, with a fixed fallback if error parsing throws. Transport failures map to one fixed
 * connectivity message.
 */
package com.smart.one_ka_partner_app.register

import android.content.Context
import android.util.Log

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.models.PayBillRegistration
import com.smart.one_ka_partner_app.models.PaymayaResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterRepository constructor(context: Context) : SessionRepository(context) {
    val TAG: String = RegisterRepository::class.java.simpleName

    fun registerPayBills(jsonObject: JsonObject, callback: OnRegisterCallback) {
        Log.d(TAG, "PAYLOAD $jsonObject")
        getApi().registerToPayBills(jsonObject).enqueue(object : Callback<PayBillRegistration> {
            override fun onResponse(call: Call<PayBillRegistration>, response: Response<PayBillRegistration>) {
                Log.d(TAG, "RESPONSE RAW ${response.raw()}")
                // A successful response with an empty body counts as a failure and goes to the
                // error parser.
                if (response.isSuccessful && response.body() != null)
                    callback.onSuccess()
                else try {
                    // If parseGenericErrorMessages throws, the catch still reports a failure, so
                    // the caller gets an answer.
                    callback.onFailed(parseGenericErrorMessages(response, "Failed to register"))
                } catch (exception: Exception) {
                    callback.onFailed("Failed to register")
                }
            }

            // The throwable is not passed on, so every transport failure gives the same message.
            override fun onFailure(call: Call<PayBillRegistration>, t: Throwable) { callback.onFailed("There is something wrong with your internet connection, Please try again later.") }
        })
    }

    fun registerPayBillsPaymaya(jsonObject: JsonObject, callback: OnRegisterCallback) {
        getApi().registerToPayBillsPaymaya(jsonObject).enqueue(object : Callback<PaymayaResponse> {
            override fun onResponse(call: Call<PaymayaResponse>, response: Response<PaymayaResponse>) {
                Log.d(TAG, "RESPONSE ${response.raw()}")
                if (response.isSuccessful) {
                    val result = response.body()
                    Log.d(TAG, "RESULT $result")
                    if(result != null) {
                        // onSuccess is called before onWebUrl, so listeners see success first and
                        // then the URL from data.url.
                        callback.onSuccess()
                        callback.onWebUrl(result.data.url)
                        // Returning skips the failure handling below; a successful response with a
                        // null body falls through to it.
                        return
                    }
                }
                
                try {
                    callback.onFailed(parseGenericErrorMessages(response, "Failed to register"))
                } catch (exception: Exception) {
                    callback.onFailed("Failed to register")
                }
            }

            override fun onFailure(call: Call<PaymayaResponse>, t: Throwable) { callback.onFailed("There is something wrong with your internet connection, Please try again later.") }
        })
    }
}
