/*
 * Fetches the available retailer types through the api inherited from SessionNoneTokenRepository.
 * getRetailerType enqueues the call and returns at once. The parsed RetailerTypesResponse or an
 * error message reaches the caller's callback later.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context
import android.util.Log

import com.smart.one_ka_partner_app.data_source.RetailerTypeDataSource
import com.smart.one_ka_partner_app.models.RetailerTypesResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RetailerTypeRepository(context: Context): SessionNoneTokenRepository(context) {

    val TAG = RetailerTypeRepository::class.java.simpleName

    /**
     * Because query is the first parameter and has a default, callers that omit it must pass
     * callback by name.
     */
    fun getRetailerType(query: String = "", callback: RetailerTypeDataSource.OnLocationReceived){

        val sellerService = api.getRetailerType()
        sellerService.enqueue(object : Callback<RetailerTypesResponse> {
            override fun onResponse(call: Call<RetailerTypesResponse>, response: Response<RetailerTypesResponse>) {


                // The body's string form is logged for every reply, and it is "null" on error
                // statuses, since Retrofit leaves the body empty then.
                Log.d(TAG, "RESPONSE ${response.body()}")
                // An error status or a missing body reaches failed, as do transport or
                // conversion failures.
                if(response.isSuccessful && response.body() != null){

                    response.body()?.let {
                        callback.successful(it)
                    }
                } else {
                    callback.failed("Something went wrong, Please try again later.")
                }
            }

            override fun onFailure(call: Call<RetailerTypesResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }
}
