/*
 * Sends a fund summary request through the api inherited from SessionRepository and reports the
 * result to an ELoadDataSource.FundSummary callback, calling either onSuccess with the body's data
 * or onFailed with a message. Transport errors, unsuccessful codes, a missing body and unreadable
 * error bodies all end in onFailed, and only a 401 can pass on a server-supplied detail.
 */
package com.smart.one_ka_partner_app.eload.wallet.funding

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.ELoadDataSource
import com.smart.one_ka_partner_app.models.FundSummary
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FundingWalletRepository(context: Context): SessionRepository(context) {
    val TAG = FundingWalletRepository::class.java.simpleName

    fun setWalletFund(jsonObject: JsonObject, callback: ELoadDataSource.FundSummary) {
        Log.d(TAG, "JSON $jsonObject")
        api.getFundSummary(jsonObject).enqueue(object : Callback<FundSummary> {
            override fun onFailure(call: Call<FundSummary>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

            override fun onResponse(call: Call<FundSummary>, response: Response<FundSummary>) {
                Log.d(TAG, "RESPONSE RAW "+response.raw())
                if(response.isSuccessful) {
                    val fundSummary = response.body()
                    // A successful response with a null body falls through to the status-code
                    // handling below.
                    fundSummary?.let {
                        Log.d(TAG, "FUND SUMMARY $it")
                        callback.onSuccess(fundSummary.data)
                        // Returns so the failure handling below is not also run.
                        return
                    }
                }
                try {
                    when(response.code()) {
                        401 -> {
                            val gson = GsonBuilder().create()
                            val errorResponse: GenericMessageResponse = gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            // Only the first error detail is reported
                            errorResponse.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }
                            // Reached when the 401 body lists no errors.
                            callback.onFailed("Failed to validate your transaction")
                        }
                        else -> {
                        callback.onFailed("Failed to validate your transaction")
                    }
                    }
                } catch (e: Exception) {
                    // Catches errors while reading or parsing the error body, for instance a body
                    // that is not valid JSON.
                    callback.onFailed("Failed to validate your transactions")
                }
            }
        })
    }
}
