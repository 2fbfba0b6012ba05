/*
 * Sends KYC requests through the api inherited from SessionRepository and turns the Retrofit
 * results into KycDataSource callbacks. verify posts a retailer's id details and reports success
 * without passing on the response body. getRequiredId fetches the required Id types and hands
 * their data to the caller. Both handle failure the same way: an HTTP error body yields its first
 * error detail, other failed replies get a fixed message, and a call that never gets a reply gets
 * a connection message.
 */
package com.smart.one_ka_partner_app.kyc

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.Ids
import com.smart.one_ka_partner_app.models.KycResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class KycRepository(context: Context) : SessionRepository(context) {

    val TAG = KycRepository::class.java.simpleName

    // post the id details
    fun verify(retailerId: String, jsonObject: JsonObject, callback: KycDataSource){
        // enqueue returns at once; onResponse handles any HTTP reply, error codes included, and
        // onFailure runs only when the call throws, for example on a network error.
        api.verify(retailerId, jsonObject).enqueue(object : Callback<KycResponse> {
            override fun onResponse(call: Call<KycResponse>, response: Response<KycResponse>) {
                // success response
                if (response.isSuccessful && response.body() != null) {
                    callback.onSuccess()

                } else {
                    try {
                        if (!response.isSuccessful) {
                            // The error body is parsed as GenericMessageResponse. Only the first
                            // entry in errors is reported, and an empty errors list gives the
                            // generic message. Any parse failure goes to the catch and gives the generic
                            // message.
                            val gson = GsonBuilder().create()
                            val errorBody = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            val errDetails = errorBody.errors
                            for (err in errDetails) {
                                callback.onFailed(err.detail)
                                break
                            }
                            if (errDetails.isEmpty())
                                callback.onFailed("Failed to validate your registration")

                        } else
                            callback.onFailed("Failed to validate your registration")
                    } catch (e: Exception) {
                        callback.onFailed("Failed to validate your registration")
                    }
                }
            }

            override fun onFailure(call: Call<KycResponse>, t: Throwable) {
                // Every transport failure gets the same connection message; t is not inspected.
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    //  required Id
     fun getRequiredId(callback: KycDataSource.RequiredId){
        api.getRequiredId().enqueue(object : Callback<Ids> {
            override fun onResponse(call: Call<Ids>, response: Response<Ids>) {
                // Logs the raw OkHttp response, meaning its status and URL, not the body.
                Log.d(TAG, "RESPONSE RAW "+response.raw())
                // success response
                if (response.isSuccessful && response.body() != null) {
                    val ids = response.body()
                    // body() is a call, not a stable value, so the local is re-checked to
                    // smart-cast it to non-null; ids.data goes to the caller as is.
                    if (ids != null){
                        callback.onSuccess(ids.data)
                    }


                } else {
                    try {
                        if (!response.isSuccessful) {
                            val gson = GsonBuilder().create()
                            // If errorBody() is null, fromJson receives null and returns null, so
                            // reading errors throws and the catch sends the fixed message.
                            val errorBody = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            val errDetails = errorBody.errors
                            for (err in errDetails) {
                                callback.onFailed(err.detail)
                                break
                            }
                            if (errDetails.isEmpty())
                                callback.onFailed("Failed to validate your registration")

                        } else
                            callback.onFailed("Failed to validate your registration")
                    } catch (e: Exception) {
                        callback.onFailed("Failed to validate your registration")
                    }
                }
            }

            override fun onFailure(call: Call<Ids>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

}
