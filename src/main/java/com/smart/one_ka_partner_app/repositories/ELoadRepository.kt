/*
 * Wraps the e-load endpoints of the API service from SessionRepository's getApi(): providers,
 * promo categories, promos, sending a load, and the NBO listing and status. Each public method
 * enqueues one asynchronous Retrofit call and returns nothing, so results reach the caller only
 * through the callback it passes. A 2xx response with a body goes to onSuccess. A non-2xx response
 * has its error body parsed with Gson so the first error detail can be reported. A transport
 * failure in onFailure maps to a fixed connection message.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.ELoadDataSource
import com.smart.one_ka_partner_app.data_source.GenericRequestCallback
import com.smart.one_ka_partner_app.models.ChangePassErrorResponse
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.LoadStatus
import com.smart.one_ka_partner_app.models.NBOstatus
import com.smart.one_ka_partner_app.models.NboListing
import com.smart.one_ka_partner_app.models.PromoCategoriesResponse
import com.smart.one_ka_partner_app.models.PromosResponse
import com.smart.one_ka_partner_app.models.ProvidersResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ELoadRepository(context: Context): SessionRepository(context) {
    /**
     * Holds the simple class name, "ELoadRepository".
     */
    val TAG = ELoadRepository::class.java.simpleName

    fun getProviders(callback: ELoadDataSource.ProvidersDataSource){
        getApi().getProviders("id", "asc").enqueue(object: Callback<ProvidersResponse>{
            override fun onResponse(
                call: Call<ProvidersResponse>,
                response: Response<ProvidersResponse>
            ) {
                // The body is read before the success check because, for a non-2xx response,
                // Retrofit leaves it null and puts the error payload in errorBody() instead.
                val body = response.body()
                if (response.isSuccessful) {
                    // A 2xx with no body, such as a 204, is still reported as a failure through
                    // the run branch, using the generic message.
                    body?.let { data ->
                        callback.onSuccess(data.providers)
                    }?: kotlin.run {
                        callback.onFailed("Failed to load providers. Please try again later")
                    }
                }  else {
                    try {
                        val gson: Gson = GsonBuilder().create()
                        // errorBody().string() consumes the stream, so it can be read only once.
                        // If the error body is null, Gson returns null and error.errors then
                        // throws, which lands in the catch below. Malformed JSON ends up there
                        // too.
                        val error = gson.fromJson(response.errorBody()?.string(), ChangePassErrorResponse::class.java)
                        // Only the first error's detail is forwarded, because break stops after
                        // one callback. An empty errors list means no callback fires at all.
                        for (err in error.errors) {
                            callback.onFailed(err.detail)
                            break
                        }
                    } catch (e: Exception) {
                        callback.onFailed("Failed to load providers. Please try again later")
                    }
                }
            }

            override fun onFailure(call: Call<ProvidersResponse>, t: Throwable) {
                // Runs when no HTTP response was produced, so every such case, whatever t holds,
                // gets the same connection message.
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * page is passed through as a string, and the remaining arguments to getPromoCategories are
     * the same on every call.
     */
    fun getPromoCategories(providerId: String, callback: ELoadDataSource.CategoriesDataSource, page: String){
        getApi().getPromoCategories(providerId, page, true, "name").enqueue(object: Callback<PromoCategoriesResponse>{
            override fun onResponse(
                call: Call<PromoCategoriesResponse>,
                response: Response<PromoCategoriesResponse>
            ) {
                val body = response.body()
                if (response.isSuccessful) {
                    body?.let { data ->
                        callback.onSuccess(data.promoCategories)
                    }?: kotlin.run {
                        callback.onFailed("Failed to load promo list. Please try again later")
                    }
                }  else {
                    try {
                        val gson: Gson = GsonBuilder().create()
                        // Uses the same error handling as getProviders: the error body is parsed
                        // as ChangePassErrorResponse and the first detail is reported. Any parse
                        // failure falls back to the promo-list message.
                        val error = gson.fromJson(response.errorBody()?.string(), ChangePassErrorResponse::class.java)
                        for (err in error.errors) {
                            callback.onFailed(err.detail)
                            break
                        }
                    } catch (e: Exception) {
                        callback.onFailed("Failed to load promo list. Please try again later")
                    }
                }
            }

            override fun onFailure(call: Call<PromoCategoriesResponse>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }

    fun getPromos(categoryId: String, callback: ELoadDataSource.PromosDataSource, page: String){
        getApi().getPromos(categoryId, "amount", "desc", page, true).enqueue(object: Callback<PromosResponse>{
            override fun onResponse(
                call: Call<PromosResponse>,
                response: Response<PromosResponse>
            ) {
                val body = response.body()
                if (response.isSuccessful) {
                    // Unlike the other list calls, success also hands data.meta to the callback
                    // alongside the promo list.
                    body?.let { data ->
                        callback.onSuccess(data.promos, data.meta)
                    }?: kotlin.run {
                        callback.onFailed("Failed to load data. Please try again later")
                    }
                }  else {
                    try {
                        val gson: Gson = GsonBuilder().create()
                        val error = gson.fromJson(response.errorBody()?.string(), ChangePassErrorResponse::class.java)
                        for (err in error.errors) {
                            callback.onFailed(err.detail)
                            break
                        }
                    } catch (e: Exception) {
                        callback.onFailed("Failed to load data. Please try again later")
                    }
                }
            }

            override fun onFailure(call: Call<PromosResponse>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Success here depends on the body's content, not only on the HTTP status. A 2xx body whose
     * data.message is set goes to onSuccess; otherwise, a set data.error goes to onFail.
     */
    fun sendLoad(jsonObject: JsonObject, callback: GenericRequestCallback){
        getApi().sendLoad(jsonObject).enqueue(object: Callback<LoadStatus>{
            override fun onResponse(
                call: Call<LoadStatus>?,
                response: Response<LoadStatus>?
            ) {
                // The parameter types are nullable, so a null response or any non-2xx status takes
                // the else branch and fails at once.
                if (response != null && response.isSuccessful){
                    response.body()?.let { data ->
                        data.data.message?.let { message ->
                            callback.onSuccess(message)
                            // These returns leave onResponse and skip the fallback failure further
                            // down. Because the let block always returns, the ?: run block
                            // executes only when message is null.
                            return
                        }?: kotlin.run {
                            // If error is also null, control falls out of both blocks to the
                            // fallback below.
                            data.data.error?.let { error ->
                                callback.onFail(error)
                                return
                            }
                        }
                    }
                }else{
                    callback.onFail("Unable to process. Please try again later.")
                    return
                }
                // Reached only for a 2xx whose body is null, or whose body carries neither a
                // message nor an error. In that case the caller gets one generic failure.
                try {
                    callback.onFail("Unable to process. Please try again later.")
                } catch (e: Exception) {
                    callback.onFail("Unable to process. Please try again later.")
                }

                if (response == null){
                    throw NullPointerException()
                }

                if (response.code() == 400){
                    response.body()?.let {data ->
                        callback.onFail("Unable to process. Please try again later.")
                    }?: kotlin.run {
                        callback.onFail("Unable to process. Please try again later.")
                    }
                }

                if (response.code() == 500){
                    response.body()?.let {data ->
                        callback.onFail("Unable to process. Please try again later.")
                    }?: kotlin.run {
                        callback.onFail("Unable to process. Please try again later.")
                    }
                }

            }

            override fun onFailure(call: Call<LoadStatus>?, t: Throwable) {
                callback.onFail("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * The caller's JsonObject is passed unchanged to getNboProposal as the request payload.
     */
    fun getNBOproductList(jsonObject: JsonObject, callback: ELoadDataSource.NBOCategory){
        getApi().getNboProposal(jsonObject).enqueue(object: Callback<NboListing>{
            override fun onResponse(
                call: Call<NboListing>,
                response: Response<NboListing>
            ) {
                if(response.isSuccessful){
                    // A 2xx with a null body produces no callback. The list methods above report a
                    // failure in that case instead.
                    response.body()?.let {listing ->
                        callback.onSuccess(listing)
                    }
                }else{
                    try {
                        val gson: Gson = GsonBuilder().create()
                        // Errors here are parsed as GenericMessageResponse rather than
                        // ChangePassErrorResponse. Only the first errors entry is reported, and a
                        // missing or unparsable body falls to the catch.
                        val message =
                            gson.fromJson(response.errorBody()?.string(),
                                GenericMessageResponse::class.java)
                        for (err in message.errors) {
                            callback.onFailed(err.detail)
                            break
                        }
                    } catch (e: Exception) {
                        callback.onFailed("Unable to process. Please try again later.")
                    }
                }
            }

            override fun onFailure(call: Call<NboListing>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Mirrors getNBOproductList without a request payload. The status object goes to onSuccess, a
     * 2xx without a body gives no callback, and errors take the same parse-first-detail path.
     */
    fun getNBOstatus(callback: ELoadDataSource.NBOstatus){
        getApi().getNBOstatus().enqueue(object: Callback<NBOstatus>{
            override fun onResponse(call: Call<NBOstatus>, response: Response<NBOstatus>) {
                if(response.isSuccessful){
                    response.body()?.let {ostatus ->
                        callback.onSuccess(ostatus)
                    }
                }else{
                    try {
                        val gson: Gson = GsonBuilder().create()
                        val message =
                            gson.fromJson(response.errorBody()?.string(),
                                GenericMessageResponse::class.java)
                        for (err in message.errors) {
                            callback.onFailed(err.detail)
                            break
                        }
                    } catch (e: Exception) {
                        callback.onFailed("Unable to process. Please try again later.")
                    }
                }
            }

            override fun onFailure(call: Call<NBOstatus>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }
}
