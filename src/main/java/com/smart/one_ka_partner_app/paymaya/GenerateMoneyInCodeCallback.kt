/*
 * Turns the Retrofit result of a request to generate a money-in code into calls on a
 * GenerateMoneyCodeResponse listener. A successful response with a body goes to onSuccess.
 * Statuses 502 and 504 give a fixed retry message, and 422 and 401 are passed on as bare numbers
 * through onResponseCode. Any other status has its error body parsed with Gson to find a server
 * message. When no HTTP response arrives at all, Retrofit calls onFailure instead.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.models.ErrorCodeMoneyCodePaymayaResponse
import com.smart.one_ka_partner_app.models.GenerateMoneyCodeNew
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GenerateMoneyInCodeCallback constructor(val callback: PaymayaTokenDataSource.GenerateMoneyCodeResponse) : Callback<GenerateMoneyCodeNew> {
    override fun onResponse(call: Call<GenerateMoneyCodeNew>, response: Response<GenerateMoneyCodeNew>) {
        val body = response.body()
        // A 2xx status with no body, such as 204, does not count as success here: it matches none
        // of the codes, and with no error body Gson returns null, so the generic message is
        // reported.
        if (response.isSuccessful && body != null) {
            callback.onSuccess(body)
        } else if(response.code()==502){
            callback.onFailed("Unable to process. Please try again later.")
        }
        else if(response.code()==504){
            callback.onFailed("Unable to process. Please try again later.")
        }
        else if(response.code()==422){
            // For 422 and 401 the error body is never read, so the listener has to decide what to
            // show from the number alone.
            callback.onResponseCode(422)
        }
        else if(response.code()==401){
            callback.onResponseCode(401)
        }
        else {
            try {
                val gson = GsonBuilder().create()
                // If the error body is unparsable, or the data or error field is missing, the !!
                // throws and the catch reports the generic message; a null or empty body does too.
                val pojo = gson.fromJson(response.errorBody()?.string(), ErrorCodeMoneyCodePaymayaResponse::class.java)
                if (pojo != null) {
                    callback.onFailed(pojo.data!!.error!!.message)
                } else {
                    callback.onFailed("Unable to process. Please try again later.")
                }
            } catch (e: Exception) {
                callback.onFailed("Unable to process. Please try again later.")
            }
        }
    }
    /**
     * The throwable is dropped, so the listener gets the same text whether the connection or the
     * response conversion failed.
     */
    override fun onFailure(call: Call<GenerateMoneyCodeNew>, t: Throwable) {
        callback.onFailed("Something went wrong, Please try again later")
    }
}
