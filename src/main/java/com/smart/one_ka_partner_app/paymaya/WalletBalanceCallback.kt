/*
 * Handles the wallet balance request, delivering a BSLGetBalanceResponse to a
 * PaymayaAuthDataSource listener when the call succeeds with a body. Statuses 502 and 504 both
 * produce a fixed retry message. Other statuses parse the error body as ErrorPaymayaResponse and
 * pass on the first error's detail. If that body is absent or malformed, the generic message is
 * used instead. A request that gets no HTTP response reports a generic failure through onFailed.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.models.BSLGetBalanceResponse
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletBalanceCallback constructor(val callback: PaymayaTokenDataSource.PaymayaAuthDataSource) : Callback<BSLGetBalanceResponse> {
    override fun onResponse(call: Call<BSLGetBalanceResponse>, response: Response<BSLGetBalanceResponse>) {
        val body = response.body()
        // A 2xx response without a body is not treated as success. It falls through to the
        // error-body parse, where the missing error body ends in the catch.
        if (response.isSuccessful && body != null) {
            callback.onSuccess(body)
        } else if(response.code()==502){
            callback.onFailed("Unable to process. Please try again later.")
        }
        else if(response.code()==504){
            callback.onFailed("Unable to process. Please try again later.")
        }
        else {
            try {
                val gson = GsonBuilder().create()
                val pojo = gson.fromJson(response.errorBody()?.string(), ErrorPaymayaResponse::class.java)
                // Only the first error detail is reported
                for (details in pojo.errors){
                    callback.onFailed(details.detail)
                    break
                }
            } catch (e: Exception) {
                callback.onFailed("Unable to process. Please try again later.")
            }
        }
    }
    /**
     * The throwable is not inspected, so timeouts and conversion errors get the same message.
     */
    override fun onFailure(call: Call<BSLGetBalanceResponse>, t: Throwable) {
        callback.onFailed("Something went wrong, Please try again later")
    }
}
