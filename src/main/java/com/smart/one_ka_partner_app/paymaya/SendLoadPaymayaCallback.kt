/*
 * Reports the outcome of a send-load request to a GenericWithResponseCode listener, which learns
 * only success or a failure string. The raw body is never read, so success carries no payload. On
 * a failed response the string is the HTTP status code itself, for example "504" or "400". Only
 * when no response arrived at all does the listener receive readable text instead.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SendLoadPaymayaCallback
constructor(val callback: UserDataSource.GenericWithResponseCode): Callback<ResponseBody>{
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful && response.body()!=null) {
            callback.onSuccess()
        }
        else if(response.code()==504){
            callback.onFailed(response.code().toString())
        }
        else if(response.code()==502){
            callback.onFailed(response.code().toString())
        }
        else {
            try {
                val gson = GsonBuilder().create()
                // A missing or unparsable error body leaves pojo null or throws, and reading
                // pojo.errors then throws too. In either case the catch reports the same status
                // code string.
                val pojo = gson.fromJson(response.errorBody()?.string(), ErrorPaymayaResponse::class.java)
                // Only the status code is reported, once, if any error is present
                for (details in pojo.errors){

                    callback.onFailed(response.code().toString())
                    break
                }
            }catch (e: Exception) {
                callback.onFailed(response.code().toString())
            }
        }
    }

    // This message is plain text rather than a number, so listeners cannot assume every failure
    // string is a status code.
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        callback.onFailed("Something went wrong, Please try again later")
    }
}
