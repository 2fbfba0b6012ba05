/*
 * Runs the fetch, create and update calls for auto-replenish settings without blocking, and
 * reports each outcome through a UserDataSource.AutoReplenishData callback. All three methods
 * handle responses the same way. A successful response with a body goes to onSuccess, and a 404
 * goes only to onStatusCode. Any other failure has its error body parsed by Gson, and only the
 * first error's detail and code are reported. If parsing throws, a fallback message with the HTTP
 * code is reported, and transport failures get a fixed connection message.
 */
package com.smart.one_ka_partner_app.threshold

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.models.AutoReplenishData
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.GenericMessageResponseDetails
import com.smart.one_ka_partner_app.repositories.SessionRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Uses the api instance inherited from SessionRepository, so every request goes through whatever
 * session setup that parent class applies.
 */
class ThresholdRepository(context : Context) : SessionRepository(context) {

    /**
     * Fetches the current settings. The method returns at once, and the result arrives later
     * through exactly one of the callback paths below.
     */
    fun getAutoReplenish(callback: UserDataSource.AutoReplenishData){
        api.autoReplenish.enqueue(object: Callback<AutoReplenishData>{
            override fun onResponse(
                call: Call<AutoReplenishData>,
                response: Response<AutoReplenishData>
            ) {
                val details = response.body()
                // A 2xx response with an empty body also lands in the else branch. There
                // errorBody() is null, Gson returns null and the assignment throws, so a 204
                // reports "Failed to load Product (204)".
                if(response.isSuccessful && details != null){
                    callback.onSuccess(details)
                }else{
                    try{
                        // A 404 calls onStatusCode alone with no onFailed message, so callers must
                        // treat that code as its own case.
                        if(response.code() == 404){
                            callback.onStatusCode(response.code())
                        }else{
                            val gson = GsonBuilder().create()
                            // If the error body is missing, Gson returns null and the typed
                            // assignment throws.
                            // Non-JSON content also throws. Both cases land in the catch, which
                            // reports the HTTP code.
                            val mError : GenericMessageResponse = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            // The break keeps only the first error. An empty errors list runs no
                            // iteration, so no callback method is called for that response.
                            for(errors: GenericMessageResponseDetails in mError.errors){
                                callback.onFailed(errors.detail)
                                // The code passed here comes from the error body, not from the
                                // HTTP status, and it is sent after the detail message.
                                callback.onStatusCode(errors.code)
                                break
                            }
                        }
                    }catch (e : Exception){
                        callback.onFailed("Failed to load Product (${response.code()})")
                    }
                }
            }

            // Raised for network or conversion failures with no HTTP response. Only onFailed is
            // called, never onStatusCode.
            override fun onFailure(call: Call<AutoReplenishData>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Creates settings from the caller's JsonObject, sent as given. Responses and errors follow
     * the same rules as getAutoReplenish.
     */
    fun postAutoReplenish(jsonObject: JsonObject, callback: UserDataSource.AutoReplenishData){
        api.postAutoReplenish(jsonObject).enqueue(object: Callback<AutoReplenishData>{
            override fun onResponse(
                call: Call<AutoReplenishData>,
                response: Response<AutoReplenishData>
            ) {
                val details = response.body()
                if(response.isSuccessful && details != null){
                    callback.onSuccess(details)
                }else{
                    try{
                        if(response.code() == 404){
                            callback.onStatusCode(response.code())
                        }else{
                            val gson = GsonBuilder().create()
                            val mError : GenericMessageResponse = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            for(errors: GenericMessageResponseDetails in mError.errors){
                                callback.onFailed(errors.detail)
                                callback.onStatusCode(errors.code)
                                break
                            }
                        }
                    }catch (e : Exception){
                        // The fallback text is the same as for the fetch, even though this call
                        // creates data.
                        callback.onFailed("Failed to load Product (${response.code()})")
                    }
                }
            }

            override fun onFailure(call: Call<AutoReplenishData>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Updates the record chosen by id with the given JsonObject. Result handling is the same as
     * for the other two calls.
     */
    fun updateAutoReplenish(id: String, jsonObject: JsonObject, callback: UserDataSource.AutoReplenishData){
        api.updateAutoReplenish(id, jsonObject).enqueue(object: Callback<AutoReplenishData>{
            override fun onResponse(
                call: Call<AutoReplenishData>,
                response: Response<AutoReplenishData>
            ) {
                val details = response.body()
                if(response.isSuccessful && details != null){
                    callback.onSuccess(details)
                }else{
                    try{
                        if(response.code() == 404){
                            callback.onStatusCode(response.code())
                        }else{
                            val gson = GsonBuilder().create()
                            val mError : GenericMessageResponse = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            for(errors: GenericMessageResponseDetails in mError.errors){
                                callback.onFailed(errors.detail)
                                callback.onStatusCode(errors.code)
                                break
                            }
                        }
                    }catch (e : Exception){
                        callback.onFailed("Failed to load Product (${response.code()})")
                    }
                }
            }

            override fun onFailure(call: Call<AutoReplenishData>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
}
