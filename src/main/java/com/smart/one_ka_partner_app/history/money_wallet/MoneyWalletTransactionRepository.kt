/*
 * Loads money-wallet transaction history from the remote API and reports each result to a
 * MoneyWalletHistory listener. Each public method picks one endpoint from getApi(): successful or
 * failed transactions, either unfiltered, searched by a query within a date range, or filtered by
 * date range only. It enqueues the call and returns at once. Every method handles the response the
 * same way: a usable body goes to onSuccess with its data list, and an error is turned into one
 * onFailed message. A 422 also calls onResponseCode first, and error bodies are parsed with Gson
 * as ErrorPaymayaResponse so the first error's detail can be shown. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.smart.one_ka_partner_app.history.money_wallet

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.history.WalletDataSource.MoneyWalletHistory
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import com.smart.one_ka_partner_app.models.MoneyTransactionList
import com.smart.one_ka_partner_app.repositories.SessionRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context is passed straight to SessionRepository, whose getApi() provides the Retrofit
 * service that every method here calls.
 */
class MoneyWalletTransactionRepository(context: Context): SessionRepository(context) {
    val TAG = MoneyWalletTransactionRepository::class.java.simpleName

    /**
     * Unfiltered list of successful transactions. The listener is called later from the Retrofit
     * callback, never before this method returns.
     */
    fun getSuccessTransactions(callback: MoneyWalletHistory) {
        val api = getApi().getMoneyWalletSuccessTransactions()
        // A Retrofit Call can be executed only once, so each invocation builds a fresh Call
        // through getApi() instead of reusing one.
        api.enqueue(object: Callback<MoneyTransactionList> {
            // Retrofit calls onFailure for transport problems such as no connection or a timeout,
            // and for a body that cannot be converted. Any HTTP status, including 4xx and 5xx,
            // goes to onResponse instead.
            override fun onFailure(call: Call<MoneyTransactionList>, t: Throwable) {
                callback.onFailed("Failed to load history")
            }

            override fun onResponse(
                call: Call<MoneyTransactionList>,
                response: Response<MoneyTransactionList>
            ) {
                // Both checks are needed: a 2xx with no body has a null body(). That case falls to
                // the final else branch, where there is no error body to parse, so the catch
                // reports the generic retry message.
                if (response.isSuccessful && response.body() != null) {
                    // Inside run, this is the MoneyTransactionList, and only its data list is
                    // handed over as trnx_list.
                    response.body()?.run {
                        callback.onSuccess(trnx_list = this.data)
                    }
                } else {
                    // A 502 is answered at once without reading the error body, and onResponseCode
                    // is not called for it.
                    if (response.code() == 502) {
                        callback.onFailed("Unable to process. Please try again later.")
                    } else if (response.code() == 422) {
                        // The status code reaches the listener before any message, so for a 422
                        // the listener sees onResponseCode(422) followed by exactly one onFailed
                        // call.
                        callback.onResponseCode(response.code())
                        try {
                            // A new Gson with default settings is built for each parse.
                            val gson: Gson = GsonBuilder().create()
                            // string() reads the error body stream, which can be consumed only
                            // once. Malformed JSON makes fromJson throw, which lands in the catch
                            // below.
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            // forEach is inline, so this return exits onResponse itself. For
                            // errors [A, B], only onFailed(A.detail) is sent and B is ignored.
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            // Reached only when the parsed errors list is empty, for example a 422
                            // whose body is {"errors": []}.
                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            // Covers an unreadable body, JSON that does not match
                            // ErrorPaymayaResponse, and a null parse result assigned to the
                            // non-null pojo.
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    } else {
                        // All other unsuccessful codes, such as 400, 401 or 500, are parsed like
                        // the 422 branch but without calling onResponseCode. A 2xx with a null
                        // body also ends up here.
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            // As in the 422 branch, the return stops at the first error. The
                            // fallback message after this loop covers an empty errors list.
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    }
                }
            }
        })
    }

    /**
     * Same flow as getSuccessTransactions, but against the failed-transactions endpoint. Messages
     * and branch order are identical.
     */
    fun getFailedTransactions(callback: MoneyWalletHistory) {
        val api = getApi().getMoneyWalletFailedTransactions()
        api.enqueue(object: Callback<MoneyTransactionList> {
            // The listener gets the same text for a network failure as for an empty error list, so
            // it cannot tell these two cases apart from the message.
            override fun onFailure(call: Call<MoneyTransactionList>, t: Throwable) {
                callback.onFailed("Failed to load history")
            }

            override fun onResponse(
                call: Call<MoneyTransactionList>,
                response: Response<MoneyTransactionList>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.run {
                        callback.onSuccess(trnx_list = this.data)
                    }
                } else {
                    if (response.code() == 502) {
                        callback.onFailed("Unable to process. Please try again later.")
                    } else if (response.code() == 422) {
                        // The listener gets onResponseCode(422) and then one onFailed, whether
                        // that message comes from an error detail, the empty-list fallback or the
                        // catch.
                        callback.onResponseCode(response.code())
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    } else {
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            // Only the first error detail is reported, because the return leaves
                            // onResponse at once.
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    }
                }
            }
        })
    }

    /**
     * Searches successful transactions by text within a date range. The three strings are passed
     * to getMWquery unchanged, with no checks or formatting here, so the server must accept them
     * as given.
     */
    fun searchMoneyTransactions(query: String, dateFrom: String, dateTo: String, callback: MoneyWalletHistory) {
        val api = getApi().getMWquery(query, dateFrom, dateTo)
        api.enqueue(object: Callback<MoneyTransactionList> {
            override fun onFailure(call: Call<MoneyTransactionList>, t: Throwable) {
                callback.onFailed("Failed to load history")
            }

            override fun onResponse(
                call: Call<MoneyTransactionList>,
                response: Response<MoneyTransactionList>
            ) {
                // On success the listener receives only the data list from the body, not the whole
                // response object.
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.run {
                        callback.onSuccess(trnx_list = this.data)
                    }
                } else {
                    if (response.code() == 502) {
                        callback.onFailed("Unable to process. Please try again later.")
                    } else if (response.code() == 422) {
                        // As in the other methods, the code is reported before the message.
                        callback.onResponseCode(response.code())
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    } else {
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    }
                }
            }
        })
    }

    /**
     * Same search as searchMoneyTransactions, but run through getFailedMWquery for failed
     * transactions.
     */
    fun searchFailedMoneyTransactions(query: String, dateFrom: String, dateTo: String, callback: MoneyWalletHistory) {
        val api = getApi().getFailedMWquery(query, dateFrom, dateTo)
        api.enqueue(object: Callback<MoneyTransactionList> {
            override fun onFailure(call: Call<MoneyTransactionList>, t: Throwable) {
                callback.onFailed("Failed to load history")
            }

            override fun onResponse(
                call: Call<MoneyTransactionList>,
                response: Response<MoneyTransactionList>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.run {
                        callback.onSuccess(trnx_list = this.data)
                    }
                } else {
                    if (response.code() == 502) {
                        callback.onFailed("Unable to process. Please try again later.")
                    } else if (response.code() == 422) {
                        // A 422 from this search reports the code and then the first error detail,
                        // for example onResponseCode(422) and then onFailed(detail).
                        callback.onResponseCode(response.code())
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    } else {
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            // Fallback for an error body that parses but lists no errors.
                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    }
                }
            }
        })
    }

    /**
     * Filters successful transactions by date range only. The two strings go to getFilterDateMW
     * exactly as received.
     */
    fun filterMoneyByDate(dateFrom: String, dateTo: String, callback: MoneyWalletHistory) {
        val api = getApi().getFilterDateMW(dateFrom, dateTo)
        api.enqueue(object: Callback<MoneyTransactionList> {
            override fun onFailure(call: Call<MoneyTransactionList>, t: Throwable) {
                callback.onFailed("Failed to load history")
            }

            override fun onResponse(
                call: Call<MoneyTransactionList>,
                response: Response<MoneyTransactionList>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.run {
                        // Here data is passed by position rather than as trnx_list = data, but the
                        // result is the same onSuccess call as in the methods above.
                        callback.onSuccess(this.data)
                    }
                } else {
                    // Checked before 422, so a 502 never reaches the Gson parsing below.
                    if (response.code() == 502) {
                        callback.onFailed("Unable to process. Please try again later.")
                    } else if (response.code() == 422) {
                        callback.onResponseCode(response.code())
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    } else {
                        // If errorBody() is null, string() is never called, and the null result of
                        // fromJson ends up in the catch below.
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    }
                }
            }
        })
    }

    /**
     * Date-range filter for failed transactions through getFailedFilterDateMW. The response
     * handling is the same as in filterMoneyByDate.
     */
    fun filterFailedMoneyByDate(dateFrom: String, dateTo: String, callback: MoneyWalletHistory) {
        val api = getApi().getFailedFilterDateMW(dateFrom, dateTo)
        api.enqueue(object: Callback<MoneyTransactionList> {
            override fun onFailure(call: Call<MoneyTransactionList>, t: Throwable) {
                callback.onFailed("Failed to load history")
            }

            override fun onResponse(
                call: Call<MoneyTransactionList>,
                response: Response<MoneyTransactionList>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()?.run {
                        // Only the data list is forwarded. Any other fields in
                        // MoneyTransactionList are dropped here.
                        callback.onSuccess(this.data)
                    }
                } else {
                    if (response.code() == 502) {
                        callback.onFailed("Unable to process. Please try again later.")
                    } else if (response.code() == 422) {
                        // This is the only branch that calls onResponseCode, so the listener hears
                        // about 422 only through it.
                        callback.onResponseCode(response.code())
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    } else {
                        // Handles every other failing status with the shared parse, then the
                        // first-detail-or-fallback logic.
                        try {
                            val gson: Gson = GsonBuilder().create()
                            val pojo: ErrorPaymayaResponse = gson.fromJson(response.errorBody()?.string(),
                                ErrorPaymayaResponse::class.java)
                            pojo.errors.forEach {
                                callback.onFailed(it.detail)
                                return
                            }

                            callback.onFailed("Failed to load history")
                        } catch (ex: Exception) {
                            // The same retry message as the 502 branch, so the listener cannot
                            // tell a parse failure from a 502 by the text alone.
                            callback.onFailed("Unable to process. Please try again later.")
                        }
                    }
                }
            }
        })
    }
}
