/*
 * Runs the registration lookups against the api inherited from SessionNoneTokenRepository:
 * validating a MIN, then loading provinces, municipalities and barangays. Each method enqueues a
 * Retrofit call and returns at once, and the outcome later reaches the caller's callback as either
 * the parsed reply or a user-facing message. The three location lookups share one pattern. A 2xx
 * reply with non-empty data succeeds. An empty list, and a missing body or error status, each get
 * their own message. Transport errors get the connection message.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.LocationDataSource
import com.smart.one_ka_partner_app.data_source.MINValidationDataSource
import com.smart.one_ka_partner_app.models.LocationResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterRepository(var context: Context) : SessionNoneTokenRepository(context) {

    val TAG = RegisterRepository::class.java.simpleName

    /**
     * Any non-2xx status is reported as "Not a Retailer SIM", and only a transport failure gets
     * the connection message. A 2xx reply with a null body is reported through onFailed.
     */
    fun validateMIN(valData: JsonObject, callback: MINValidationDataSource){
        // Only whether the reply has a body is checked; its contents are never read.
        val sellerService = api.validateMIN(valData)
        sellerService.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if(response.isSuccessful){
                    if(response.body() != null){
                        callback.onSuccess()
                    }else{
                        callback.onFailed("Failed to validate MIN, Please try again later.")
                    }
                }else{
                    callback.onFailed("Not a Retailer SIM")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }


    /**
     * query comes first and has a default, so a caller that leaves it out must pass callback by
     * name.
     */
    fun getProvinces(query: String = "", callback: LocationDataSource.OnLocationReceived){

        val sellerService = api.getProvinceBy(query)
        sellerService.enqueue(object : Callback<LocationResponse> {
            override fun onResponse(call: Call<LocationResponse>, response: Response<LocationResponse>?) {

                // response is declared nullable here, so a null reply takes the same path as a
                // non-2xx status.
                if(response != null && response.isSuccessful){
                    response.body()?.let {
                        // A 2xx reply whose data is empty gets "Province not found". A missing
                        // body or an error status gets the load-failure message instead.
                        if(it.data.isNotEmpty()){
                            callback.successful(it)
                        }else{
                            callback.failed("Province not found")
                        }
                    }?:run{
                        callback.failed("Failed to load Province")
                    }
                }else{
                    callback.failed("Failed to load Province")
                }
            }
            override fun onFailure(call: Call<LocationResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }

    /**
     * The call takes the ids in the order provID then query, the reverse of this method's
     * parameter order. As with getProvinces, omitting query means naming the later arguments.
     */
    fun getMunis(query: String = "", provID: String, callback: LocationDataSource.OnLocationReceived){

        val sellerService = api.getMuniBy(provID, query)
        sellerService.enqueue(object : Callback<LocationResponse> {
            override fun onResponse(call: Call<LocationResponse>, response: Response<LocationResponse>?) {

                if(response != null && response.isSuccessful){
                    response.body()?.let {
                        if(it.data.isNotEmpty()){
                            callback.successful(it)
                        }else{
                            // Empty data says "Failed to get" while a missing body or error status
                            // says "Failed to load", so the two cases stay distinguishable to the
                            // user.
                            callback.failed("Failed to get cities / municipalities")
                        }
                    }?:run{
                        callback.failed("Failed to load cities / municipalities")
                    }
                }else{
                    callback.failed("Failed to load cities / municipalities")
                }
            }
            override fun onFailure(call: Call<LocationResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }

    /**
     * Both the province and municipality ids are required. They reach getBrgyBy ahead of query, in
     * the order provID, muniID, query.
     */
    fun getBrgys(query: String = "", provID: String, muniID: String, callback: LocationDataSource.OnLocationReceived){

        val sellerService = api.getBrgyBy(provID, muniID, query)
        sellerService.enqueue(object : Callback<LocationResponse> {
            override fun onResponse(call: Call<LocationResponse>, response: Response<LocationResponse>?) {

                if(response != null && response.isSuccessful){
                    response.body()?.let {
                        if(it.data.isNotEmpty()){
                            callback.successful(it)
                        }else{
                            callback.failed("Failed to get barangays")
                        }
                    }?:run{
                        callback.failed("Failed to load barangays")
                    }
                }else{
                    callback.failed("Failed to load barangays")
                }
            }
            override fun onFailure(call: Call<LocationResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }
}
