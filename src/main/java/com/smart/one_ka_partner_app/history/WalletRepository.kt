/*
 * Fetches the wallet, load and Paymaya balances through the API inherited from SessionRepository,
 * using Retrofit's asynchronous enqueue so each result arrives later through a WalletDataSource
 * callback. All three methods follow the same path. A successful response with a body is unwrapped
 * to a single value. Any other response has its error body parsed with Gson for a message, and a
 * transport failure yields a fixed connectivity message.
 */
package com.smart.one_ka_partner_app.history

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.models.ChangePassErrorResponse
import com.smart.one_ka_partner_app.models.LoadBalance
import com.smart.one_ka_partner_app.models.PaymayaWallet
import com.smart.one_ka_partner_app.models.Wallet
import com.smart.one_ka_partner_app.repositories.SessionRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletRepository(context : Context) : SessionRepository(context) {

    val TAG = WalletRepository::class.java.simpleName

    /**
     * Passes only the wallet string from the response body to onSuccess and never calls
     * onResponse.
     */
    fun getWallet(userId : String, callback: WalletDataSource) {
        getApi().getWallet(userId).enqueue(object : Callback<Wallet> {
            override fun onResponse(call: Call<Wallet>, response: Response<Wallet>) {
                if (response.isSuccessful) {
                    val data = response.body()
                    // A successful status with a null body skips this block and falls through to
                    // the error parsing below. There the error body is null, Gson returns null for
                    // it, and the resulting exception sends the generic message from the catch.
                    data?.let {
                        callback.onSuccess(it.wallet)
                        return
                    }

                }
                // Only ChangePassErrorResponse is tried as the error shape. If its errors list is
                // empty, the generic message is reported.
                try {
                    val gson = GsonBuilder().create()
                    val pojo = gson.fromJson(response.errorBody()?.string(), ChangePassErrorResponse::class.java)
                    // The loop returns on its first pass, so only the first error's detail is
                    // reported even when the server sends several.
                    for (errorItem in pojo.errors) {
                        callback.onFailed(errorItem.detail)
                        return
                    }
                    callback.onFailed("Something went wrong. Please try again later")
                } catch (exception: Exception) {
                    callback.onFailed("Something went wrong. Please try again later")
                }
            }

            // Called when no HTTP response could be obtained, such as on a network error. The
            // throwable itself is not inspected.
            override fun onFailure(call: Call<Wallet>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * The JSON body is sent as given. On success the balance goes to onSuccess first and the
     * response code to onResponse second, so a caller always sees the balance before the code.
     */
    fun getLoadBalance(jsonObject: JsonObject, callback: WalletDataSource) {
        getApi().balanceInquiry(jsonObject).enqueue(object : Callback<LoadBalance> {
            override fun onResponse(call: Call<LoadBalance>, response: Response<LoadBalance>) {
                if (response.isSuccessful) {
                    val data = response.body()
                    data?.let {
                        callback.onSuccess(it.data.walletBalance)
                        callback.onResponse(it.data.responseCode)
                        return
                    }
                }
                // Uses the same error handling as getWallet: the first error's detail, otherwise
                // the generic message.
                try {
                    val gson = GsonBuilder().create()
                    val pojo = gson.fromJson(response.errorBody()?.string(), ChangePassErrorResponse::class.java)
                    for (errorItem in pojo.errors) {
                        callback.onFailed(errorItem.detail)
                        return
                    }
                    callback.onFailed("Something went wrong. Please try again later")
                } catch (exception: Exception) {
                    callback.onFailed("Something went wrong. Please try again later")
                }
            }

            override fun onFailure(call: Call<LoadBalance>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Takes the narrower PaymayaWallet callback, whose onSuccess receives the nested
     * current-balance object rather than a string.
     */
    fun getPaymayaWallet(retailerId : String, callback: WalletDataSource.PaymayaWallet) {
        getApi().getPaymayaWallet(retailerId).enqueue(object : Callback<PaymayaWallet> {
            override fun onResponse(call: Call<PaymayaWallet>, response: Response<PaymayaWallet>) {
                if (response.isSuccessful) {
                    val data = response.body()
                    data?.let {
                        // Only data.balance.current is handed on, and the other fields of the
                        // response body are dropped here.
                        callback.onSuccess(it.data.balance.current)
                        return
                    }

                }
                try {
                    val gson = GsonBuilder().create()
                    val pojo = gson.fromJson(response.errorBody()?.string(), ChangePassErrorResponse::class.java)
                    for (errorItem in pojo.errors) {
                        callback.onFailed(errorItem.detail)
                        return
                    }
                    callback.onFailed("Something went wrong. Please try again later")
                } catch (exception: Exception) {
                    callback.onFailed("Something went wrong. Please try again later")
                }
            }

            override fun onFailure(call: Call<PaymayaWallet>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

}
