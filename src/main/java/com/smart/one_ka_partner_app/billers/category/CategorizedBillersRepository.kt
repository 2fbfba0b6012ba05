/*
 * Loads the biller category list asynchronously through the api object inherited from
 * SessionRepository and hands the outcome to a BillerDataSource.CategorizedBillers callback,
 * turning every failure into a fixed user-facing message.
 */
package com.smart.one_ka_partner_app.billers.category

import android.content.Context
import android.util.Log

import com.smart.one_ka_partner_app.billers.BillerDataSource
import com.smart.one_ka_partner_app.models.CategorizedBillers
import com.smart.one_ka_partner_app.repositories.SessionRepository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategorizedBillersRepository(context: Context): SessionRepository(context) {

    val TAG: String = CategorizedBillersRepository::class.java.simpleName

    fun getCategories(callback: BillerDataSource.CategorizedBillers) {
        api.categorizedBillers.enqueue(object: Callback<CategorizedBillers> {
            override fun onResponse(call: Call<CategorizedBillers>, response: Response<CategorizedBillers>) {
                // This logs the body before the status check, so the logged data is null on error
                // responses.
                Log.d(TAG, "RESPONSE ${response.body()?.data}")
                if(response.isSuccessful) {
                    // apply passes the body as this; a successful response with a null body calls
                    // neither callback method.
                    response.body()?.apply { callback.onSuccess(this) }
                }else{
                    callback.onFailed("Failed to load biller categories, please try again later")
                }
            }

            override fun onFailure(call: Call<CategorizedBillers>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
}
