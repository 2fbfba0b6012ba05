/*
 * Fetches location lists at three levels through the API service from SessionRepository's
 * getApi(): provinces, municipalities within a province, and barangays within a municipality. Each
 * method enqueues one asynchronous call with an optional search query, empty by default, and
 * reports through LocationDataSource.OnLocationReceived. A response with a non-empty data list
 * goes to successful. An empty list, a failed or missing response, or a transport error each go to
 * failed with a message. getMunis needs a province ID, and getBrgys needs both a province ID and a
 * municipality ID.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context
import com.smart.one_ka_partner_app.data_source.LocationDataSource
import com.smart.one_ka_partner_app.models.LocationResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationRepository(context: Context) : SessionRepository(context) {

    /**
     * query defaults to "", so callers can omit it. Because callback comes after this defaulted
     * parameter, a caller that skips query must pass callback by name.
     */
    fun getProvinces(query: String = "", callback: LocationDataSource.OnLocationReceived) {
        getApi().getProvinceBy(query).enqueue(object: Callback<LocationResponse> {
            override fun onResponse(
                call: Call<LocationResponse>,
                response: Response<LocationResponse>?
            ) {
                // response is declared nullable, so a null response skips straight to the fallback
                // failure at the end.
                response?.let {
                    if (it.isSuccessful){
                        // An empty data list is treated as a failure with a not-found message
                        // rather than as an empty success.
                        it.body()?.let { data ->
                            if (!data.data.isEmpty()){
                                callback.successful(data)
                            } else {
                                callback.failed("Province not found")
                            }

                            // Returning here stops the generic failure below from firing as a
                            // second callback after a body was handled.
                            return
                        }
                    }
                }

                // Covers a null response, a non-2xx status and a 2xx with no body. The error body
                // is never read.
                callback.failed("Failed to load Province")
            }

            override fun onFailure(call: Call<LocationResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Follows the same flow as getProvinces, scoped by provID; only the failure messages differ.
     */
    fun getMunis(query: String = "", provID: String, callback: LocationDataSource.OnLocationReceived) {
        getApi().getMuniBy(provID, query).enqueue(object: Callback<LocationResponse> {
            override fun onResponse(
                call: Call<LocationResponse>,
                response: Response<LocationResponse>?
            ) {
                response?.let {
                    if (it.isSuccessful){
                        it.body()?.let { data ->
                            if (!data.data.isEmpty()){
                                callback.successful(data)
                            } else {
                                callback.failed("Failed to get cities / municipalities")
                            }

                            return
                        }
                    }
                }

                callback.failed("Failed to load cities / municipalities")
            }

            override fun onFailure(call: Call<LocationResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }


    /**
     * Needs both the province and municipality IDs, which are passed to getBrgyBy in that order,
     * ahead of the query.
     */
    fun getBrgys(query: String = "", provID: String, muniID: String, callback: LocationDataSource.OnLocationReceived) {
        getApi().getBrgyBy(provID, muniID, query).enqueue(object: Callback<LocationResponse> {
            override fun onResponse(
                call: Call<LocationResponse>,
                response: Response<LocationResponse>?
            ) {
                response?.let {
                    if (it.isSuccessful){
                        it.body()?.let { data ->
                            if (!data.data.isEmpty()){
                                callback.successful(data)
                            } else {
                                callback.failed("Failed to get barangays")
                            }

                            return
                        }
                    }
                }

                callback.failed("Failed to load barangays")
            }

            // Any transport-level failure gets the shared connection message, whatever t holds.
            override fun onFailure(call: Call<LocationResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

}
