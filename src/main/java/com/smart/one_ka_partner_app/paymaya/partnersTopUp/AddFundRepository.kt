/*
 * Fetches Paymaya partner data for a retailer through the API inherited from SessionRepository. It
 * can fetch either the full partner list or a single partner by code. Each call hands only the
 * unwrapped data field to the caller's callback. Both calls are asynchronous Retrofit enqueues, so
 * results arrive later through the callback rather than as return values, and the caller must keep
 * the callback alive until it fires.
 */
package com.smart.one_ka_partner_app.paymaya.partnersTopUp

import android.content.Context
import android.util.Log

import com.smart.one_ka_partner_app.models.PaymayaFunding
import com.smart.one_ka_partner_app.models.PaymayaFundingItem
import com.smart.one_ka_partner_app.repositories.SessionRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Paymaya partner lookups. Only a non-null body reaches onSuccess. HTTP errors and empty bodies
 * reach onFailed with the message parseGenericErrorMessages reads.
 */
class AddFundRepository(context: Context) : SessionRepository(context) {
    val TAG: String = AddFundRepository::class.java.simpleName
    fun getWallet(retailerId: String,callback: OnAddFund) {

        getApi().getPaymayaPartners(retailerId).enqueue(object : Callback<PaymayaFunding> {
            override fun onResponse(
                call: Call<PaymayaFunding>,
                response: Response<PaymayaFunding>
            ) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val result = response.body()!!
                        // Only result.data is forwarded; the wrapper object itself never reaches
                        // the callback.
                        callback.onSuccess(result.data)
                    } else {
                        callback.onFailed(parseGenericErrorMessages(response,"Something went wrong, Please try again."))

                    }
                } else {
                    callback.onFailed(parseGenericErrorMessages(response,"Something went wrong, Please try again."))

                }
            }

            // Transport failures such as no connection or a timeout land here instead of in
            // onResponse. The Throwable is dropped and the caller receives a fixed message.
            override fun onFailure(call: Call<PaymayaFunding>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Same flow as getWallet, but for one partner selected by code. It reports through
     * OnAddFund.OnAddFundItem and logs the raw response and the parsed body.
     */
    fun getWalletWithInstruction(retailerId: String,code: String,callback: OnAddFund.OnAddFundItem) {

        getApi().getPaymayaPartner(retailerId,code).enqueue(object : Callback<PaymayaFundingItem> {
            override fun onResponse(
                call: Call<PaymayaFundingItem>,
                response: Response<PaymayaFundingItem>
            ) {
                Log.d(TAG, "RAW RESPONSE ${response.raw()}")
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        val result = response.body()!!
                        Log.d(TAG, "RESULT $result")
                        callback.onSuccess(result.data)
                    } else {
                        callback.onFailed(parseGenericErrorMessages(response,"Something went wrong, Please try again."))

                    }
                } else {
                    callback.onFailed(parseGenericErrorMessages(response,"Something went wrong, Please try again."))

                }
            }

            override fun onFailure(call: Call<PaymayaFundingItem>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

}
