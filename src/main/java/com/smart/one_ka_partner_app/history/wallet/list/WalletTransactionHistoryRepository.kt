/*
 * Loads pages of wallet transaction history in six variants: all transactions or failed ones, each
 * either plain, searched by a query, or filtered by a date range. Every method passes its
 * arguments to the matching endpoint on the api inherited from SessionRepository, enqueues the
 * call and returns at once, so results arrive later only through the WalletHistoryPaginated
 * callback. A response carrying a body becomes onSuccess with that body's data and meta. Anything
 * else becomes onFailed: with the first detail from a parsed 400 error body when there is one, and
 * with the fixed text "Failed to load history" otherwise.
 */
package com.smart.one_ka_partner_app.history.wallet.list

import android.content.Context
import android.util.Log
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.history.WalletDataSource
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.WalletHistoryTransactionList
import com.smart.one_ka_partner_app.repositories.SessionRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletTransactionHistoryRepository (context: Context): SessionRepository(context) {

    /**
     * Log tag built from the class's simple name; only the two unfiltered loaders log with it.
     */
    val TAG = WalletTransactionHistoryRepository::class.java.simpleName

    /**
     * Requests one page of all wallet transactions; page goes to the endpoint as a string, and the
     * data and meta of that page are what reach onSuccess.
     */
    fun getTransactions(retailerId: String, page: String, callback: WalletDataSource.WalletHistoryPaginated) {
        api.getWalletTransactions(page)
            .enqueue(object: Callback<WalletHistoryTransactionList> {
                // Retrofit calls this when no HTTP response was turned into a result, such as a
                // network error or a body the converter could not read; the throwable is dropped
                // and the caller only sees the generic message.
                override fun onFailure(call: Call<WalletHistoryTransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

                override fun onResponse(call: Call<WalletHistoryTransactionList>, response: Response<WalletHistoryTransactionList>) {
                    // Logs the OkHttp response summary (protocol, status, message and URL) at
                    // debug level for every response, errors included, before any branching.
                    Log.d(TAG, "RAW RESPONSE ${response.raw()}")
                    // isSuccessful covers statuses 200 to 299; only in that range is a parsed body
                    // available from body().
                    if(response.isSuccessful) {
                        val res = response.body()
                        res?.let {
                            callback.onSuccess(it.data, it.meta)
                        } ?: run {
                            try {
                                if(response.code() == 400) {
                                    val errorResponse = GsonBuilder().create()
                                        .fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                                    errorResponse.errors.forEach {
                                        callback.onFailed(it.detail)
                                        return
                                    }
                                    return
                                }
                                callback.onFailed("Failed to load history")
                            } catch (e: Exception) {
                                callback.onFailed("Failed to load history")
                            }
                        }
                    } else {
                        // Non-2xx response: the error body is inspected only for status 400, while
                        // any other status, such as 401 or 500, gets the generic message.
                        try {
                            if(response.code() == 400) {
                                // errorBody().string() reads and closes the OkHttp body stream, so
                                // it can be consumed only once. A missing or malformed body makes
                                // the parse or the errors access throw, and the catch below
                                // reports the generic message.
                                val errorResponse = GsonBuilder().create()
                                    .fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                                // Worked case: a 400 whose parsed errors hold two entries with
                                // details A and B calls onFailed(A) once. The return here exits
                                // onResponse itself, not just this iteration, so B is never
                                // reported.
                                errorResponse.errors.forEach {
                                    callback.onFailed(it.detail)
                                    return
                                }
                                // Reached only when the 400 body parsed but its errors list was
                                // empty.
                                callback.onFailed("Failed to load history")
                                return
                            }
                            callback.onFailed("Failed to load history")
                        } catch (e: Exception) {
                            // Turns any failure while reading or parsing the error body into a
                            // single generic onFailed instead of letting the exception leave the
                            // callback.
                            callback.onFailed("Failed to load history")
                        }
                    }
                }
            })
    }

    /**
     * Same flow as getTransactions, but against the endpoint for failed transactions. The response
     * handling is a copy of the one above, so the two stay consistent only if they are edited
     * together.
     */
    fun getFailedTransactions(retailerId: String, page: String, callback: WalletDataSource.WalletHistoryPaginated) {
        api.getFailedTransactions(page)
            .enqueue(object: Callback<WalletHistoryTransactionList> {
                // As in getTransactions, transport and conversion failures carry no server
                // message, so the generic text is used.
                override fun onFailure(call: Call<WalletHistoryTransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

                override fun onResponse(call: Call<WalletHistoryTransactionList>, response: Response<WalletHistoryTransactionList>) {
                    Log.d(TAG, "RAW RESPONSE ${response.raw()}")
                    if(response.isSuccessful) {
                        val res = response.body()
                        res?.let {
                            callback.onSuccess(it.data, it.meta)
                        } ?: run {
                            try {
                                if(response.code() == 400) {
                                    val errorResponse = GsonBuilder().create()
                                        .fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                                    errorResponse.errors.forEach {
                                        callback.onFailed(it.detail)
                                        return
                                    }
                                    return
                                }
                                callback.onFailed("Failed to load history")
                            } catch (e: Exception) {
                                callback.onFailed("Failed to load history")
                            }
                        }
                    } else {
                        try {
                            // Only status 400 has its error body parsed; the first error detail
                            // wins, and an empty errors list falls to the generic message on the
                            // next lines.
                            if(response.code() == 400) {
                                val errorResponse = GsonBuilder().create()
                                    .fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                                errorResponse.errors.forEach {
                                    callback.onFailed(it.detail)
                                    return
                                }
                                callback.onFailed("Failed to load history")
                                return
                            }
                            callback.onFailed("Failed to load history")
                        } catch (e: Exception) {
                            callback.onFailed("Failed to load history")
                        }
                    }
                }
            })
    }

    /**
     * Searches all transactions by query for one page. Unlike the first two loaders, it neither
     * logs nor branches on isSuccessful: a 2xx with a body returns early, and every other outcome
     * falls through to the shared error handling below.
     */
    fun searchTransactions(retailerId: String, page: String, query: String, callback: WalletDataSource.WalletHistoryPaginated) {
        api.getSearchWallet(query, page)
            .enqueue(object : Callback<WalletHistoryTransactionList> {
                override fun onResponse(
                    call: Call<WalletHistoryTransactionList>,
                    response: Response<WalletHistoryTransactionList>
                ) {
                    if(response.isSuccessful) {
                        response.body()?.let {
                            callback.onSuccess(it.data, it.meta)
                            // Returning here is what keeps a successful page from also reaching
                            // the failure handling that follows.
                            return
                        }
                    }
                    try {
                        if(response.code() == 400) {
                            val errorResponse = GsonBuilder().create()
                                .fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            // Same non-local return as above: only the first error detail is
                            // reported, and an empty errors list gets the generic message.
                            errorResponse.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }
                        }
                        // Reached for any status other than 400, for a 2xx with no body, and for a
                        // 400 whose errors list was empty.
                        callback.onFailed("Failed to load history")
                    } catch (e: Exception) {
                        callback.onFailed("Failed to load history")
                    }
                }

                override fun onFailure(call: Call<WalletHistoryTransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

            })
    }

    /**
     * Filters all transactions to the range from dateFrom to dateTo for one page. The date strings
     * are passed through unchanged, so they must already be in the form the endpoint accepts. The
     * endpoint takes the dates before the page, unlike this method's parameter order.
     */
    fun filterByDate(retailerId: String, page: String, dateFrom: String, dateTo: String, callback: WalletDataSource.WalletHistoryPaginated) {
        api.getFilterWallet(dateFrom, dateTo, page)
            .enqueue(object : Callback<WalletHistoryTransactionList> {
                override fun onResponse(
                    call: Call<WalletHistoryTransactionList>,
                    response: Response<WalletHistoryTransactionList>
                ) {
                    if(response.isSuccessful) {
                        response.body()?.let {
                            callback.onSuccess(it.data, it.meta)
                            // Early return from onResponse, as in searchTransactions, so only the
                            // success callback fires for a 2xx with a body.
                            return
                        }
                    }
                    try {
                        // Error bodies are parsed only for status 400; other statuses go straight
                        // to the generic message.
                        if(response.code() == 400) {
                            val errorResponse = GsonBuilder().create()
                                .fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            errorResponse.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }
                        }
                        callback.onFailed("Failed to load history")
                    } catch (e: Exception) {
                        callback.onFailed("Failed to load history")
                    }
                }

                override fun onFailure(call: Call<WalletHistoryTransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

            })
    }

    /**
     * Query search limited to failed transactions; the handling is the same as in
     * searchTransactions, including the fall-through for a 2xx without a body.
     */
    fun searchTransactionsFailed(retailerId: String, page: String, query: String, callback: WalletDataSource.WalletHistoryPaginated) {
        api.getSearchWalletFailed(query, page)
            .enqueue(object : Callback<WalletHistoryTransactionList> {
                override fun onResponse(
                    call: Call<WalletHistoryTransactionList>,
                    response: Response<WalletHistoryTransactionList>
                ) {
                    if(response.isSuccessful) {
                        response.body()?.let {
                            callback.onSuccess(it.data, it.meta)
                            return
                        }
                    }
                    try {
                        // Only a 400 has its body read, and its first error detail is reported.
                        if(response.code() == 400) {
                            val errorResponse = GsonBuilder().create()
                                .fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            errorResponse.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }
                        }
                        callback.onFailed("Failed to load history")
                    } catch (e: Exception) {
                        callback.onFailed("Failed to load history")
                    }
                }

                override fun onFailure(call: Call<WalletHistoryTransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

            })
    }

    /**
     * Date-range filter over failed transactions, the counterpart of filterByDate; the endpoint
     * again receives dateFrom, dateTo and then page.
     */
    fun filterByDateFailed(retailerId: String, page: String, dateFrom: String, dateTo: String, callback: WalletDataSource.WalletHistoryPaginated) {
        api.getFilterWalletFailed(dateFrom, dateTo, page)
            .enqueue(object : Callback<WalletHistoryTransactionList> {
                override fun onResponse(
                    call: Call<WalletHistoryTransactionList>,
                    response: Response<WalletHistoryTransactionList>
                ) {
                    if(response.isSuccessful) {
                        response.body()?.let {
                            callback.onSuccess(it.data, it.meta)
                            return
                        }
                    }
                    // Shared failure path: a parsed 400 reports its first error detail, and every
                    // other case, including a parse exception, reports the generic message exactly
                    // once.
                    try {
                        if(response.code() == 400) {
                            val errorResponse = GsonBuilder().create()
                                .fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                            errorResponse.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }
                        }
                        callback.onFailed("Failed to load history")
                    } catch (e: Exception) {
                        callback.onFailed("Failed to load history")
                    }
                }

                // A transport or conversion failure ends in the same generic message as the other
                // loaders.
                override fun onFailure(call: Call<WalletHistoryTransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

            })
    }
}
