/*
 * Fetches e-load transaction history from the remote API and reports the outcome through a
 * WalletHistory callback, one asynchronous request per public method. Each method picks an API
 * call (all, paid, unpaid, a text search over each of those, or a date range), enqueues it and
 * returns at once without a result of its own. Every request then runs the same response handling:
 * a successful response with a body passes its data to onSuccess, a 400 reply is parsed with Gson
 * for its first error detail, and any other outcome ends in onFailed with a fixed message. The
 * methods share no state of their own, so they can be called in any order and more than once.
 */
package com.smart.one_ka_partner_app.history.wallet.eload

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.history.WalletDataSource.WalletHistory
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.TransactionList
import com.smart.one_ka_partner_app.repositories.SessionRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Repository for e-load history requests, built on SessionRepository with the given Context; the
 * API client used by every method comes from getApi().
 */
class LoadTransactionHistoryRepository(context: Context) : SessionRepository(context) {

    val TAG = LoadTransactionHistoryRepository::class.java.simpleName

    /**
     * Requests the full e-load list; the expression body returns whatever enqueue returns, so
     * callers learn the outcome only through callback.
     */
    fun getTransactions(callback: WalletHistory) =
        getApi().getELoadTransactions()
            .enqueue(object : Callback<TransactionList> {
                // Runs once the server has answered with any HTTP status; transport errors go to
                // onFailure instead, so exactly one of the two handlers runs per request.
                override fun onResponse(
                    call: Call<TransactionList>,
                    response: Response<TransactionList>
                ) {
                    if (response.isSuccessful) {
                        // A 2xx status can still carry a null body, for example an empty reply;
                        // that case is reported as a failure rather than passing null to
                        // onSuccess.
                        response.body()?.let { callback.onSuccess(it.data) } ?: run {
                            callback.onFailed("Failed to load history")
                        }
                    } else {
                        try {
                            // Only a 400 is treated as carrying a readable error payload; every
                            // other non-2xx code, such as 401 or 500, gets the generic message.
                            if (response.code() == 400) {
                                val gson: Gson = GsonBuilder().create()
                                // errorBody can be read only once. If it is absent, fromJson
                                // receives null and returns null, so reading errors on the next
                                // step throws and the catch below sends the generic message.
                                val errorResponse = gson.fromJson(
                                    response.errorBody()?.string(),
                                    GenericMessageResponse::class.java
                                )
                                // The break stops after the first entry, so with two errors only
                                // the first detail reaches onFailed. With an empty errors list the
                                // loop body never runs and this branch makes no callback.
                                for (e in errorResponse.errors) {
                                    callback.onFailed(e.detail)
                                    break
                                }
                            } else
                                callback.onFailed("Failed to load history")
                        } catch (e: Exception) {
                            // Catches malformed JSON or a null parse result from the 400 branch,
                            // so a bad error payload still ends in one onFailed call.
                            callback.onFailed("Failed to load history")
                        }
                    }
                }

                // Called when no HTTP response was obtained, for example a network error or a
                // cancelled call; the Throwable is not passed on, and the user sees the same fixed
                // text.
                override fun onFailure(call: Call<TransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }
            })

    /**
     * Same flow as getTransactions, but asks getPaidELoadTransactions with true, which selects the
     * paid subset.
     */
    fun getPaidTransactions(callback: WalletHistory) =
        getApi().getPaidELoadTransactions(true)
            .enqueue(object : Callback<TransactionList> {
                override fun onResponse(
                    call: Call<TransactionList>,
                    response: Response<TransactionList>
                ) {
                    // The success and error handling from here on matches getTransactions line for
                    // line; only the request differs.
                    if (response.isSuccessful) {
                        response.body()?.let { callback.onSuccess(it.data) } ?: run {
                            callback.onFailed("Failed to load history")
                        }
                    } else {
                        try {
                            if (response.code() == 400) {
                                val gson: Gson = GsonBuilder().create()
                                val errorResponse = gson.fromJson(
                                    response.errorBody()?.string(),
                                    GenericMessageResponse::class.java
                                )
                                // As above, only the first error detail is reported, and an empty
                                // errors list produces no callback here.
                                for (e in errorResponse.errors) {
                                    callback.onFailed(e.detail)
                                    break
                                }
                            } else
                                callback.onFailed("Failed to load history")
                        } catch (e: Exception) {
                            callback.onFailed("Failed to load history")
                        }
                    }
                }

                // Network-level failure for the paid list, reported with the shared generic
                // message.
                override fun onFailure(call: Call<TransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

            })

    /**
     * Unpaid counterpart of getPaidTransactions: calls getSukiUnPaidELoadTransactions with false,
     * and the handling below is the same as for the other lists.
     */
    fun getUnPaidTransactionList(callback: WalletHistory) =
        getApi().getSukiUnPaidELoadTransactions(false)
            .enqueue(object : Callback<TransactionList> {
                override fun onResponse(
                    call: Call<TransactionList>,
                    response: Response<TransactionList>
                ) {
                    if (response.isSuccessful) {
                        // A null body on success is again reported as a failure, so onSuccess
                        // never receives null here.
                        response.body()?.let { callback.onSuccess(it.data) } ?: run {
                            callback.onFailed("Failed to load history")
                        }
                    } else {
                        try {
                            // A 400 reply is decoded into GenericMessageResponse; any other error
                            // status falls through to the generic text.
                            if (response.code() == 400) {
                                val gson: Gson = GsonBuilder().create()
                                val errorResponse = gson.fromJson(
                                    response.errorBody()?.string(),
                                    GenericMessageResponse::class.java
                                )
                                for (e in errorResponse.errors) {
                                    callback.onFailed(e.detail)
                                    break
                                }
                            } else
                                callback.onFailed("Failed to load history")
                        } catch (e: Exception) {
                            callback.onFailed("Failed to load history")
                        }
                    }
                }

                override fun onFailure(call: Call<TransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

            })

    /**
     * Sends query to getELoad unchanged, with no trimming or empty-string check here; what an
     * empty query matches is left to the server.
     */
    fun searchTransactions(query: String, callback: WalletHistory) =
        getApi().getELoad(query)
            .enqueue(object : Callback<TransactionList> {
                override fun onResponse(
                    call: Call<TransactionList>,
                    response: Response<TransactionList>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let { callback.onSuccess(it.data) } ?: run {
                            callback.onFailed("Failed to load history")
                        }
                    } else {
                        try {
                            // The 400 branch matters most for searches, since a rejected query's
                            // detail text is passed to the caller when the server supplies one.
                            if (response.code() == 400) {
                                val gson: Gson = GsonBuilder().create()
                                val errorResponse = gson.fromJson(
                                    response.errorBody()?.string(),
                                    GenericMessageResponse::class.java
                                )
                                for (e in errorResponse.errors) {
                                    callback.onFailed(e.detail)
                                    break
                                }
                            } else
                                callback.onFailed("Failed to load history")
                        } catch (e: Exception) {
                            callback.onFailed("Failed to load history")
                        }
                    }
                }

                override fun onFailure(call: Call<TransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }
            })

    /**
     * Paid-only search: query plus true go to getPaidELoad, and results or errors are reported
     * exactly as in searchTransactions.
     */
    fun searchPaidTransactions(query: String, callback: WalletHistory) =
        getApi().getPaidELoad(query, true)
            .enqueue(object : Callback<TransactionList> {
                override fun onResponse(
                    call: Call<TransactionList>,
                    response: Response<TransactionList>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let { callback.onSuccess(it.data) } ?: run {
                            callback.onFailed("Failed to load history")
                        }
                    } else {
                        try {
                            // The same 400 decoding: a null or unparsable error body ends in the
                            // catch branch and the generic message.
                            if (response.code() == 400) {
                                val gson: Gson = GsonBuilder().create()
                                val errorResponse = gson.fromJson(
                                    response.errorBody()?.string(),
                                    GenericMessageResponse::class.java
                                )
                                for (e in errorResponse.errors) {
                                    callback.onFailed(e.detail)
                                    break
                                }
                            } else
                                callback.onFailed("Failed to load history")
                        } catch (e: Exception) {
                            callback.onFailed("Failed to load history")
                        }
                    }
                }

                override fun onFailure(call: Call<TransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

            })

    /**
     * Unpaid-only search: query plus false go to getUnPaidELoad, so searchPaidTransactions and
     * this method differ only in the endpoint and flag.
     */
    fun searchUnPaidTransactions(query: String, callback: WalletHistory) =
        getApi().getUnPaidELoad(query, false)
            .enqueue(object :Callback<TransactionList>{
                override fun onResponse(
                    call: Call<TransactionList>,
                    response: Response<TransactionList>
                ) {
                    if (response.isSuccessful) {
                        // As in the other handlers, a missing body on success becomes onFailed.
                        response.body()?.let { callback.onSuccess(it.data) } ?: run {
                            callback.onFailed("Failed to load history")
                        }
                    } else {
                        try {
                            if (response.code() == 400) {
                                val gson: Gson = GsonBuilder().create()
                                val errorResponse = gson.fromJson(
                                    response.errorBody()?.string(),
                                    GenericMessageResponse::class.java
                                )
                                // Only the first error's detail is forwarded, so the caller gets
                                // at most one onFailed call from this loop.
                                for (e in errorResponse.errors) {
                                    callback.onFailed(e.detail)
                                    break
                                }
                            } else
                                callback.onFailed("Failed to load history")
                        } catch (e: Exception) {
                            callback.onFailed("Failed to load history")
                        }
                    }
                }

                // Transport failure for the unpaid search, mapped to the fixed message.
                override fun onFailure(call: Call<TransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }

            })

    /**
     * Passes dateFrom and dateTo to getFilterELoad as given; their format and order are not
     * checked here, so a bad range comes back as a 400 detail or the generic failure.
     */
    fun filterByDate(dateFrom: String, dateTo: String, callback: WalletHistory) =
        getApi().getFilterELoad(dateFrom, dateTo)
            .enqueue(object : Callback<TransactionList> {
                override fun onResponse(
                    call: Call<TransactionList>,
                    response: Response<TransactionList>
                ) {
                    if (response.isSuccessful) {
                        response.body()?.let { callback.onSuccess(it.data) } ?: run {
                            callback.onFailed("Failed to load history")
                        }
                    } else {
                        try {
                            // A rejected date range typically arrives as a 400, whose first error
                            // detail becomes the onFailed text.
                            if (response.code() == 400) {
                                val gson: Gson = GsonBuilder().create()
                                val errorResponse = gson.fromJson(
                                    response.errorBody()?.string(),
                                    GenericMessageResponse::class.java
                                )
                                for (e in errorResponse.errors) {
                                    callback.onFailed(e.detail)
                                    break
                                }
                            } else
                                callback.onFailed("Failed to load history")
                        } catch (e: Exception) {
                            callback.onFailed("Failed to load history")
                        }
                    }
                }

                // Network failure for the date filter, reported like every other method's
                // onFailure.
                override fun onFailure(call: Call<TransactionList>, t: Throwable) {
                    callback.onFailed("Failed to load history")
                }
            })


}
