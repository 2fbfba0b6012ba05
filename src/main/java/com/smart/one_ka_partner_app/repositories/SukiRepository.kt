/*
 * Wraps asynchronous Retrofit calls for the suki list, suki transactions, adding, updating and
 * removing a suki, updating a transaction and loading one transaction, and turns each HTTP outcome
 * into calls on a SukiDataSource callback. Each method enqueues a call on the inherited api, so
 * results arrive later through the callback and nothing is returned directly. Success needs a 2xx
 * status and a non-null body. Other statuses are mapped by code: on 404, details containing
 * "cannot be found" become onEmpty; on 422, details become onDuplicate or a failure message; on
 * 400, the transaction lookup reports a detail. Transport failures give a fixed connectivity
 * message, except in getTransaction.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.SukiDataSource
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.SukiListResponse
import com.smart.one_ka_partner_app.models.SukiTransactionsResponse
import com.smart.one_ka_partner_app.models.TransactionResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Every request goes through api, which comes from SessionRepository; the Context is only passed
 * on to that parent constructor.
 */
class SukiRepository(context: Context): SessionRepository(context) {

    val TAG = SukiRepository::class.java.simpleName

    /**
     * Fetches one page of the suki list, passing page through unchanged. On success the list and
     * its meta go to the caller together, so the caller can ask for later pages.
     */
    fun getSukiList(callback: SukiDataSource.GetSukiList, page: String) {


        api.getSukiList(page).enqueue(object: Callback<SukiListResponse> {
            override fun onResponse(
                call: Call<SukiListResponse>,
                response: Response<SukiListResponse>
            ) {
                // The body check keeps a 2xx with no body out of the let block, where it would
                // return without calling back; such responses fall through to the error mapping
                // instead.
                if(response.isSuccessful && response.body() != null) {
                    response.body()?.let {
                        callback.onSuccess(it.sukiList, it.meta)
                    }
                    // Returning here stops the error mapping below from also firing after a
                    // success callback.
                    return
                }

                // An exception while reading or parsing the error body lands in the catch and
                // gives the generic message. A missing body also ends there, because Gson returns
                // null for a null string and reading error.errors then throws.
                try {
                    if(response.code() == 404) {
                        val gson = GsonBuilder().create()
                        // errorBody().string() consumes the stream, so the body is read once and
                        // parsed straight into GenericMessageResponse.
                        val error = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java
                        )

                        // onEmpty fires once, for the first detail containing "cannot be found". A
                        // 404 whose details never match reports a failure.
                        for(detail in error.errors) {
                            // The match is a case-sensitive substring test. For example, "Suki
                            // cannot be found." maps to onEmpty, but "Cannot Be Found" does not.
                            if(detail.detail.contains("cannot be found")) {
                                callback.onEmpty()
                                return
                            }
                        }
                        callback.onFailed("Failed to get suki list")
                    } else {
                        // Statuses other than 404, such as 401 or 500, get the same message
                        // without the body being read.
                        callback.onFailed("Failed to get suki list")
                    }
                }
                catch (ex: Exception) {
                    callback.onFailed("Failed to get suki list")
                }
            }

            override fun onFailure(call: Call<SukiListResponse>, t: Throwable) {
                // The Throwable is not inspected, so timeouts, DNS errors and other transport
                // errors all give this one message.
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Fetches one page of a suki's transactions filtered by dates and payment status; the filters
     * are passed as strings without change, and the callback's position here differs from the api
     * call's argument order.
     */
    fun getSukiListTransactions(targetMobile: String, callback: SukiDataSource.GetSukiListTransactions, page: String, dateFrom: String, dateTo: String, paymentStatus: String) {

        api.getSukiListTransactions(targetMobile, page, dateFrom, dateTo, paymentStatus).enqueue(object: Callback<SukiTransactionsResponse>{
            override fun onResponse(
                call: Call<SukiTransactionsResponse>,
                response: Response<SukiTransactionsResponse>
            ) {
                if(response.isSuccessful && response.body() != null) {
                    response.body()?.let {
                        // Only sukiTransactions is forwarded; unlike getSukiList, no meta reaches
                        // the caller.
                        callback.onSuccess(it.sukiTransactions)
                    }
                    return
                }

                try {
                    if(response.code() == 404) {
                        val gson = GsonBuilder().create()
                        val error = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java
                        )

                        // Same 404 rule as getSukiList: the first detail containing "cannot be
                        // found" gives onEmpty, otherwise a failure is reported.
                        for(detail in error.errors) {
                            if(detail.detail.contains("cannot be found")) {
                                callback.onEmpty()
                                return
                            }
                        }
                        callback.onFailed("Failed to get suki transactions")
                    } else {
                        callback.onFailed("Failed to get suki transactions")
                    }
                }
                catch (ex: Exception) {
                    callback.onFailed("Failed to get suki transactions")
                }
            }

            override fun onFailure(call: Call<SukiTransactionsResponse>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }

    /**
     * Posts the JsonObject unchanged to create a suki. On a 422, the server's own detail text is
     * shown to the caller.
     */
    fun addSuki(jsonObject: JsonObject, callback: SukiDataSource.AddSuki){
        api.addSuki(jsonObject).enqueue(object: Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if(response.isSuccessful && response.body() != null) {
                    callback.onSuccess()
                    return
                }

                try {
                    // Only a 422 body is parsed; every other non-success status gets the fixed
                    // "Failed to add suki" text.
                    if(response.code() == 422) {
                        val gson = GsonBuilder().create()
                        val error = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java
                        )

                        // Only the first error detail is reported
                        for(detail in error.errors) {
                            callback.onFailed(detail.detail)
                            break
                        }
                    } else {
                        callback.onFailed("Failed to add suki")
                    }
                }
                catch (ex: Exception) {
                    callback.onFailed("Failed to add suki")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }

    /**
     * Sends the new mobile payload for the suki found by targetMobile. A 422 saying the number has
     * "already been taken" becomes onDuplicate, so callers can handle it apart from other
     * validation errors.
     */
    fun updateSuki(targetMobile:String, newMobile: JsonObject, callback: SukiDataSource.UpdateSuki){
        api.updateSuki(targetMobile, newMobile).enqueue(object: Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if(response.isSuccessful && response.body() != null) {
                    callback.onSuccess()
                    return
                }

                try {
                    if(response.code() == 422) {
                        val gson = GsonBuilder().create()
                        val error = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java
                        )

                        // Only details containing "already been taken" map to onDuplicate. A 422
                        // with other details reports the first detail as a failure.
                        for(detail in error.errors) {
                            if(detail.detail.contains("already been taken")) {
                                callback.onDuplicate()
                                return
                            }
                        }
                        // firstOrNull with the fallback covers an empty list. For example, errors
                        // = [] gives "Failed to update suki", while a single detail "Invalid
                        // mobile" gives "Invalid mobile".
                        callback.onFailed(error.errors.firstOrNull()?.detail ?: "Failed to update suki")
                    } else {
                        callback.onFailed("Failed to update suki")
                    }
                }
                catch (ex: Exception) {
                    callback.onFailed("Failed to update suki")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }

    /**
     * Deletes the suki for targetMobile and reports through the Generic callback, which uses only
     * onSuccess and onFailed here.
     */
    fun removeSuki(targetMobile: String, callback: SukiDataSource.Generic) {
        api.removeSuki(targetMobile).enqueue(object: Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if(response.isSuccessful && response.body() != null) {
                    callback.onSuccess()
                    return
                }

                try {
                    // Same 422 handling as addSuki: the server detail is passed on as it is, and
                    // other statuses get "Failed to remove suki".
                    if(response.code() == 422) {
                        val gson = GsonBuilder().create()
                        val error = gson.fromJson(
                            response.errorBody()?.string(),
                            GenericMessageResponse::class.java
                        )

                        // Only the first error detail is reported
                        for(detail in error.errors) {
                            callback.onFailed(detail.detail)
                            break
                        }
                    } else {
                        callback.onFailed("Failed to remove suki")
                    }
                }
                catch (ex: Exception) {
                    callback.onFailed("Failed to remove suki")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }

    /**
     * Sends amountPaid for the given transaction id. Unlike the other methods, error mapping is
     * left to parseGenericErrorMessages with a fallback text, so which statuses get special
     * handling depends on that helper.
     */
    fun updateSukiTransaction(transactionId: String, amountPaid: JsonObject, callback: SukiDataSource.Generic) {
        api.updateSukiTransaction(transactionId, amountPaid).enqueue(object: Callback<ResponseBody>{
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if(response.isSuccessful && response.body() != null) {
                    callback.onSuccess()
                    return
                }

                try {
                    // The surrounding try still guards the helper, so an exception inside it
                    // reports the fallback text instead of escaping the callback.
                    callback.onFailed(parseGenericErrorMessages(response, "Failed to update transaction"))
                }
                catch (ex: Exception) {
                    callback.onFailed("Failed to update transaction")
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }

        })
    }

    /**
     * Loads one transaction by id through api.getELoadTransaction and hands its transaction field
     * to the TransactionHistory callback.
     */
    fun getTransaction(transactionId: String, callback: SukiDataSource.TransactionHistory) {
        api.getELoadTransaction(transactionId).enqueue(object :
            Callback<TransactionResponse> {
            override fun onResponse(
                call: Call<TransactionResponse>,
                response: Response<TransactionResponse>
            ) {
                // An if/else is used here instead of an early return, with the same effect: one
                // branch for success, the other for error mapping.
                if(response.isSuccessful && response.body() != null) {
                    response.body()?.let {
                        callback.onSuccess(it.transaction)
                    }
                } else {
                    try {
                        // This endpoint's parsed error status is 400 rather than 404 or 422; any
                        // other status gets "Failed to load history".
                        if(response.code() == 400) {
                            val gson = GsonBuilder().create()
                            val error = gson.fromJson(
                                response.errorBody()?.string(),
                                GenericMessageResponse::class.java
                            )

                            // Only the first error detail is reported
                            for(detail in error.errors) {
                                callback.onFailed(detail.detail)
                                break
                            }
                        } else {
                            callback.onFailed("Failed to load history")
                        }
                    }
                    catch (ex: Exception) {
                        callback.onFailed("Failed to load history")
                    }
                }
            }

            override fun onFailure(call: Call<TransactionResponse>, t: Throwable) {
                // Here a transport failure reuses "Failed to load history" instead of the
                // connectivity message, so callers cannot tell network errors from server errors.
                callback.onFailed("Failed to load history")
            }

        })
    }
}
