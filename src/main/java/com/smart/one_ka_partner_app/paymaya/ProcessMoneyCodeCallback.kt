/*
 * Maps the Retrofit result of processing a money-in code onto a ProcessMoneyDataSource listener. A
 * success with a body goes to onSuccess, and 502 and 504 give a fixed retry message. For 401 and
 * 422 the code tries to read a structured error, so the listener gets both a message and the
 * server's own error code. If that parse yields nothing, those two statuses fall back to
 * onResponseCode with the raw status. Every other status is parsed with a different error model,
 * whose spiel field becomes the message.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.models.ErrorCodeMoneyCodePaymayaResponse
import com.smart.one_ka_partner_app.models.ErrorCodeProcessMoneyCodePaymayaResponse
import com.smart.one_ka_partner_app.models.ProcessMoneyCodePaymayaResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProcessMoneyCodeCallback constructor(val callback: PaymayaTokenDataSource.ProcessMoneyDataSource) : Callback<ProcessMoneyCodePaymayaResponse> {
    override fun onResponse(call: Call<ProcessMoneyCodePaymayaResponse>, response: Response<ProcessMoneyCodePaymayaResponse>) {
        val body = response.body()
        if (response.isSuccessful && body != null) {
            callback.onSuccess(body)
        }
        else if(response.code()==504){
            callback.onFailed("Unable to process. Please try again later.")
        }
        else if(response.code()==502){
            callback.onFailed("Unable to process. Please try again later.")
        }
        else if(response.code()==401) {
            try {
                val gson = GsonBuilder().create()
                // The let block runs only when an error body string exists. Without one, control
                // goes straight to onResponseCode(401).
                response.errorBody()?.string()?.let {
                    val pojo = gson.fromJson(it,ErrorCodeMoneyCodePaymayaResponse::class.java)
                    if (pojo != null) {
                        callback.onFailed(pojo.data!!.error!!.message)
                        // The listener always receives onFailed before onResponseCodeMessage.
                        callback.onResponseCodeMessage(pojo.data!!.error!!.code)
                        // A parsed error message replaces the plain response code
                        return
                    }
                }

            } catch (e: Exception) {
                // After this catch, execution still reaches onResponseCode(401), so a parse
                // failure produces two listener calls for one response.
                callback.onFailed("Please enter a valid money in code")
            }
            // Reached when there was no error body, when Gson returned null (for example for an
            // empty body), or after the catch ran.
            callback.onResponseCode(401)
        }
        else if(response.code()==422){
            try {
                val gson = GsonBuilder().create()
                response.errorBody()?.string()?.let {
                    val pojo = gson.fromJson(it,ErrorCodeMoneyCodePaymayaResponse::class.java)
                    if (pojo != null) {
                        callback.onFailed(pojo.data!!.error!!.message)
                        callback.onResponseCodeMessage(pojo.data!!.error!!.code)
                        return
                    }
                }

            } catch (e: Exception) {
                callback.onFailed("Please enter a valid money in code")
            }
            // Same fallback as the 401 branch, with 422 passed as the code.
            callback.onResponseCode(422)
        }
        else {
            try {
                val gson = GsonBuilder().create()
                // Unlike 401 and 422, this branch uses ErrorCodeProcessMoneyCodePaymayaResponse
                // and reports its spiel rather than message. A missing data or error field throws,
                // and the catch then reports the generic text.
                val pojo = gson.fromJson(response.errorBody()?.string(), ErrorCodeProcessMoneyCodePaymayaResponse::class.java)

                if (pojo != null) {
                    callback.onFailed(pojo.data!!.error!!.spiel)
                } else {
                    callback.onFailed("Unable to process. Please try again later.")
                }
            } catch (e: Exception) {
                callback.onFailed("Unable to process. Please try again later.")
            }
        }
    }
    /**
     * No HTTP response was received, so only a generic message is sent and the listener never gets
     * a status code.
     */
    override fun onFailure(call: Call<ProcessMoneyCodePaymayaResponse>, t: Throwable) {
        callback.onFailed("Something went wrong, Please try again later")
    }
}
