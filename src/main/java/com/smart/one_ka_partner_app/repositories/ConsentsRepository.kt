/*
 * Wraps the consent and content endpoints of the API behind callback interfaces from
 * ConsentsDataSource, for deregistering, reading and saving consents and for loading top-up and
 * CMS content. Each public method takes the service from the inherited getApi(), enqueues one
 * asynchronous Retrofit call and returns at once, so results reach the caller only through its
 * callback's successful or failed methods. On an error status, the error body is read once and
 * parsed with a new Gson into GenericMessageResponse, or into RegistrationErrorResponse for a 401
 * in the consent listings. The first error's text is passed on, and parse failures fall back to
 * fixed strings. Transport failures produce one fixed connectivity message, and no method writes
 * state that another reads.
 */
package com.smart.one_ka_partner_app.repositories

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.ConsentsDataSource
import com.smart.one_ka_partner_app.models.ConsentsResponse
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.RegistrationErrorResponse
import com.smart.one_ka_partner_app.models.RegistrationErrorResponseDetails
import com.smart.one_ka_partner_app.models.TopUpConsentsResponse
import com.smart.one_ka_partner_app.models.TopUpListPartnerResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Context goes to SessionRepository and is also kept in the context property. getApi(), which
 * every method here calls, comes from that parent.
 */
class ConsentsRepository(context: Context) : SessionRepository(context) {
    /**
     * Assigned in init from the constructor argument, the same Context instance that was handed to
     * SessionRepository.
     */
    var context: Context

    init {
        this.context = context
    }

    /**
     * The simple class name, used as the log tag for the unmatched-status line in
     * getDataPrivacyConsents.
     */
    val TAG: String = ConsentsRepository::class.java.simpleName

    /**
     * Asks the API to deregister the given retailer id and reports the outcome to a SuccessFailed
     * callback. The method returns before the request finishes, and the result arrives later
     * through Retrofit.
     */
    fun deregister(
        retailedId: String,
        callback: ConsentsDataSource.SuccessFailed
    ) {
        getApi().deregister(retailedId).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                // Success needs both a 2xx status and a non-null body. Anything else goes to the
                // error parsing below.
                if (response.isSuccessful && response.body() != null) {
                    callback.successful()
                } else {
                    try {
                        val gson = GsonBuilder().create()
                        var errorResponse: GenericMessageResponse?
                        val error = response.errorBody()
                        // An error body can be read only once. When it is missing, error?.string()
                        // is null and Gson returns null for it, so the errors access below throws
                        // and lands in the catch.
                        errorResponse = gson.fromJson(
                            error?.string(),
                            GenericMessageResponse::class.java
                        )
                        // Only the first error is reported, because the return inside the loop
                        // stops after one element. A null detail falls back to the default text,
                        // and an empty list skips the loop and reaches the default after it.
                        for (errorDetails in errorResponse.errors) {
                            callback.failed(errorDetails.detail ?: "Failed to opt out of consent")
                            return
                        }
                        callback.failed("Failed to opt out of consent")
                    } catch (e: Exception) {
                        // Malformed JSON and a missing error body both end here with the same text
                        // as a parsed failure without detail, so the caller sees no difference
                        // between them.
                        callback.failed("Failed to opt out of consent")
                    }
                }
            }

            // Called for transport-level problems such as no connection or a timeout. The
            // Throwable is not inspected, so every such failure gets the same message.
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Same request and response handling as deregister, but the endpoint takes no retailer id.
     */
    fun bcDeRegister(
        callback: ConsentsDataSource.SuccessFailed
    ) {
        getApi().bcDeRegister().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    callback.successful()
                } else {
                    try {
                        val gson = GsonBuilder().create()
                        var errorResponse: GenericMessageResponse?
                        val error = response.errorBody()
                        errorResponse = gson.fromJson(
                            error?.string(),
                            GenericMessageResponse::class.java
                        )
                        // As in deregister, only the first error's detail is passed on. The fixed
                        // text is sent when detail is null or the list is empty.
                        for (errorDetails in errorResponse.errors) {
                            callback.failed(errorDetails.detail ?: "Failed to opt out of consent")
                            return
                        }
                        callback.failed("Failed to opt out of consent")
                    } catch (e: Exception) {
                        callback.failed("Failed to opt out of consent")
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Fetches consents for a group, passing the literal "sequence" as the first argument of
     * getDataPrivacyConsents. The outcome goes to a Consents callback.
     */
    fun getDataPrivacyConsents(category: String, group: String, callback: ConsentsDataSource.Consents) {
        getApi().getDataPrivacyConsents("sequence", group)
            .enqueue(object : Callback<ConsentsResponse> {
                override fun onResponse(
                    call: Call<ConsentsResponse>,
                    response: Response<ConsentsResponse>
                ) {
                    // A 2xx with a null body does not return here. It falls into the error
                    // handling with its 2xx code, which counts as neither 401 nor 422: a 200 with
                    // no body sends "Failed to get consents" and then reaches the log line.
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            callback.successful(body)
                            return
                        }
                    }
                    try {
                        // On a 401, the message sent is the first error's message followed by a
                        // newline. An empty error list produces an empty message. Every other
                        // status except 422 gets "Failed to get consents" from this block.
                        var errorResponse: RegistrationErrorResponse?
                        if (response.code() == 401) {
                            val gson = GsonBuilder().create()
                            val error = response.errorBody()
                            // A 401 body is read as RegistrationErrorResponse, a different model
                            // from the GenericMessageResponse used for 422 below.
                            errorResponse = gson.fromJson(
                                error?.string(),
                                RegistrationErrorResponse::class.java
                            )
                            val errorList: List<RegistrationErrorResponseDetails> = errorResponse.errors
                            var errors = if (errorList.isNotEmpty()) errorList[0].message + "\n" else ""
                            callback.failed(errors)
                            return
                        }

                        // No return follows this call, so every status handled here still runs the
                        // second try and the log line. The 422 check there stops a second callback
                        // from firing.
                        if (response.code() != 422) callback.failed("Failed to get consents")
                    } catch (e: Exception) {
                        // Reached when a 401 body cannot be parsed. Control then continues into
                        // the second try, which does nothing for a 401, and on to the log line.
                        callback.failed("Failed to get consents")
                    }
                    // Only a 422 does anything in this block. Each of its paths returns unless
                    // parsing throws.
                    try {
                        if (response.code() == 422) { //unproc
                            val gson = GsonBuilder().create()
                            val error = response.errorBody()
                            val errorResponse = gson.fromJson(
                                error?.string(),
                                GenericMessageResponse::class.java
                            )
                            // The message field is read here, not detail as in the deregister
                            // calls. Only the first entry is sent, and an empty list reaches the
                            // default below.
                            for (errorDetails in errorResponse.errors) {
                                callback.failed(errorDetails.message)
                                return
                            }
                            callback.failed("Failed to get consents")
                            return
                        }
                    } catch (e: Exception) {
                        callback.failed("Failed to get consents")
                    }
                    // Runs after any path that did not return. For example, a 500 first sends
                    // "Failed to get consents" and then logs "Consents response code 500". Parse
                    // failures on a 401 or a 422 also end here.
                    Log.e(TAG, "Consents response code " + response.code())
                }

                override fun onFailure(call: Call<ConsentsResponse>, t: Throwable) {
                    callback.failed("There is something wrong with your internet connection, Please try again later.")
                }
            })
    }

        /**
         * Same flow as getDataPrivacyConsents, except that both category and group are sent, and
         * an unmatched status returns after the generic message instead of reaching a log line.
         */
        fun getConsentsByGroup(category: String, group: String, callback: ConsentsDataSource.Consents) {
        getApi().getConsentsByGroup(category, group)
            .enqueue(object : Callback<ConsentsResponse> {
                override fun onResponse(
                    call: Call<ConsentsResponse>,
                    response: Response<ConsentsResponse>
                ) {
                    if (response.isSuccessful) {
                        var body = response.body()
                        if (body != null) {
                            callback.successful(body)
                            return
                        }
                    }
                    try {
                        if (response.code() == 401) {
                            val gson = GsonBuilder().create()
                            val error = response.errorBody()
                            // This val shadows the Retrofit response inside the block, so response
                            // here means the parsed error body. The cast to a non-null type makes
                            // a null parse result throw, and the catch below handles it.
                            val response =
                                gson.fromJson(
                                    error?.string(),
                                    RegistrationErrorResponse::class.java
                                ) as RegistrationErrorResponse
                            var errors =
                                if (response != null && response.errors.isNotEmpty()) response.errors.iterator().next().message + "\n" else ""
                            callback.failed(errors)
                            return
                        }

                        // Unlike getDataPrivacyConsents, this block returns after its callback, so
                        // only a 422 goes on to the second try.
                        if (response.code() != 422) {
                            callback.failed("Failed to get consents")
                            return
                        }
                    } catch (e: Exception) {
                        // The return keeps a parse failure from reaching the second block, so
                        // exactly one failure message is sent for it.
                        callback.failed("Failed to get consents")
                        return
                    }
                    try {
                        if (response.code() == 422) { //unproc
                            val gson = GsonBuilder().create()
                            val error = response.errorBody()
                            // This val shadows response again, so the loop below reads the 422
                            // body parsed as GenericMessageResponse.
                            val response =
                                gson.fromJson(
                                    error?.string(),
                                    GenericMessageResponse::class.java
                                )
                            for (errorDetails in response.errors) {
                                callback.failed(errorDetails.message)
                                return
                            }
                            callback.failed("Failed to get consents")
                            return
                        }

                        callback.failed("Failed to get consents")
                    } catch (e: Exception) {
                        callback.failed("Failed to get consents")
                    }
                }

                override fun onFailure(call: Call<ConsentsResponse>, t: Throwable) {
                    callback.failed("There is something wrong with your internet connection, Please try again later.")
                }
            })
    }

    /**
     * Fetches consents for one category. The error handling matches getConsentsByGroup: 401 sends
     * the first registration error, 422 the first generic error, and anything else the generic
     * text.
     */
    fun getConsents(category: String, callback: ConsentsDataSource.Consents) {
        getApi().getConsents(category)
            .enqueue(object : Callback<ConsentsResponse> {
                override fun onResponse(
                    call: Call<ConsentsResponse>,
                    response: Response<ConsentsResponse>
                ) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            callback.successful(body)
                            return
                        }
                    }
                    try {
                        var errorResponse: RegistrationErrorResponse?
                        if (response.code() == 401) {
                            val gson = GsonBuilder().create()
                            val error = response.errorBody()
                            errorResponse = gson.fromJson(
                                error?.string(),
                                RegistrationErrorResponse::class.java
                            )
                            val errorsList: List<RegistrationErrorResponseDetails> = errorResponse.errors
                            // On a non-empty list, iterator().next() yields element 0, the same
                            // choice as the index lookup in getDataPrivacyConsents.
                            var errors = if (errorsList.isNotEmpty())  errorsList.iterator().next().message + "\n" else ""
                            callback.failed(errors)
                            return
                        }

                        // Any status other than 401 and 422 ends here with the generic text,
                        // including a 2xx with a null body.
                        if (response.code() != 422) {
                            callback.failed("Failed to get consents")
                            return
                        }
                    } catch (e: Exception) {
                        callback.failed("Failed to get consents")
                        return
                    }
                    try {
                        if (response.code() == 422) { //unproc
                            val gson = GsonBuilder().create()
                            val error = response.errorBody()
                            val response =
                                gson.fromJson(
                                    error?.string(),
                                    GenericMessageResponse::class.java
                                )
                            for (errorDetails in response.errors) {
                                callback.failed(errorDetails.message)
                                return
                            }
                            callback.failed("Failed to get consents")
                            return
                        }

                        callback.failed("Failed to get consents")
                    } catch (e: Exception) {
                        callback.failed("Failed to get consents")
                    }
                }

                override fun onFailure(call: Call<ConsentsResponse>, t: Throwable) {
                    callback.failed("There is something wrong with your internet connection, Please try again later.")
                }
            })
    }

    /**
     * Loads the full consent list with the literal "sequence" argument and no group or category.
     * Its response handling is the same as getConsents.
     */
    fun getAgreedConsents(callback: ConsentsDataSource.Consents) {
        getApi().getAllDataPrivacyConsents("sequence")
            .enqueue(object : Callback<ConsentsResponse> {
                override fun onResponse(
                    call: Call<ConsentsResponse>,
                    response: Response<ConsentsResponse>
                ) {
                    if (response.isSuccessful) {
                        val body = response.body()
                        if (body != null) {
                            callback.successful(body)
                            return
                        }
                    }
                    try {
                        var errorResponse: RegistrationErrorResponse?
                        if (response.code() == 401) {
                            val gson = GsonBuilder().create()
                            val error = response.errorBody()
                            errorResponse = gson.fromJson(
                                error?.string(),
                                RegistrationErrorResponse::class.java
                            )
                            val errorsList: List<RegistrationErrorResponseDetails> = errorResponse.errors
                            var errors = if (errorsList.isNotEmpty()) errorsList.iterator().next().message + "\n" else ""
                            callback.failed(errors)
                            return
                        }

                        if (response.code() != 422) {
                            callback.failed("Failed to get consents")
                            return
                        }
                    } catch (e: Exception) {
                        callback.failed("Failed to get consents")
                        return
                    }
                    try {
                        if (response.code() == 422) { //unproc
                            val gson = GsonBuilder().create()
                            val error = response.errorBody()
                            val response =
                                gson.fromJson(
                                    error?.string(),
                                    GenericMessageResponse::class.java
                                )
                            // Only the first 422 message is sent. For example, errors [{message:
                            // "A"}, {message: "B"}] sends "A" alone.
                            for (errorDetails in response.errors) {
                                callback.failed(errorDetails.message)
                                return
                            }
                            callback.failed("Failed to get consents")
                            return
                        }

                        callback.failed("Failed to get consents")
                    } catch (e: Exception) {
                        callback.failed("Failed to get consents")
                    }
                }

                override fun onFailure(call: Call<ConsentsResponse>, t: Throwable) {
                    callback.failed("There is something wrong with your internet connection, Please try again later.")
                }
            })
    }



    /**
     * Sends the given JsonObject as-is through createConsents and reports to an UpdateConsents
     * callback.
     */
    fun updateAgreedConsents(
        retailerId: String,
        jsonObject: JsonObject,
        callback: ConsentsDataSource.UpdateConsents
    ) {
        getApi().createConsents(jsonObject).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Success needs a 2xx and a non-null body, as in deregister.
                if (response.isSuccessful && response.body() != null) {
                    callback.successful()
                    return
                }
                try {
                    val gson = GsonBuilder().create()
                    val errorResponse: GenericMessageResponse?
                    val error = response.errorBody()
                    errorResponse = gson.fromJson(error?.string(), GenericMessageResponse::class.java)
                    // The first error's message is sent. If the list is empty, the loop ends
                    // without any callback, because no fallback follows it inside the try.
                    for (errorDetails in errorResponse.errors) {
                        callback.failed(errorDetails.message)
                        return
                    }
                } catch (e: Exception) {
                    // Exactly one "Failed to load content" is sent for any status. This line
                    // covers codes other than 404, 412, 422 and 500, and the chain below covers
                    // those four. For instance, 503 matches here only, while 412 skips this line
                    // and hits its own branch.
                    if (response.code() != 404 && response.code() != 412 && response.code() != 422 && response.code() != 500) callback.failed("Failed to load content")
                    if (response.code() == 404) {
                        callback.failed("Failed to load content")
                    } else if (response.code() == 412) {
                        callback.failed("Failed to load content")
                    } else if (response.code() == 422) { //unproc

                        callback.failed("Failed to load content")
                    } else if (response.code() == 500) {
                        callback.failed("Failed to load content")
                    }
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Loads top-up partner consents for a category through getTopUpPartnersConsentV1. Unlike the
     * consent listings, the error branch comes first and there is no separate 401 case.
     */
    fun getTopUpConsents(category: String, callback: ConsentsDataSource.TopUpConsents) {
        getApi().getTopUpPartnersConsentV1(category)
            .enqueue(object : Callback<TopUpConsentsResponse> {
                override fun onResponse(
                    call: Call<TopUpConsentsResponse>,
                    response: Response<TopUpConsentsResponse>
                ) {
                    // Every non-2xx status is handled the same way and ends at the return below,
                    // whatever happens inside the try.
                    if (!response.isSuccessful) {
                        try {
                            val gson = GsonBuilder().create()
                            val errorResponse: GenericMessageResponse?
                            val error = response.errorBody()
                            errorResponse = gson.fromJson(error?.string(), GenericMessageResponse::class.java)
                            // Only the first error message is sent. An empty list leaves the loop,
                            // skips the catch and returns with no callback.
                            for (errorDetails in errorResponse.errors) {
                                callback.failed(errorDetails.message)
                                return
                            }
                        } catch (e: Exception) {
                            callback.failed("Failed to load content")
                        }
                        return
                    }
                    // A 2xx with a null body falls through the if, and the method ends without
                    // calling back.
                    val body = response.body()
                    if (body != null) {
                        callback.successful(body)
                        return
                    }
                }

                override fun onFailure(call: Call<TopUpConsentsResponse>, t: Throwable) {
                    callback.failed("There is something wrong with your internet connection, Please try again later.")
                }
            })
    }

    /**
     * Calls the same endpoint as getTopUpConsents with the same handling. The only difference is
     * the fallback text, "Failed to load consents" instead of "Failed to load content".
     */
    fun getTopUpConsentsV3(category: String, callback: ConsentsDataSource.TopUpConsents) {
        getApi().getTopUpPartnersConsentV1(category)
                .enqueue(object : Callback<TopUpConsentsResponse> {
                    override fun onResponse(
                            call: Call<TopUpConsentsResponse>,
                            response: Response<TopUpConsentsResponse>
                    ) {
                        if (!response.isSuccessful) {
                            try {
                                val gson = GsonBuilder().create()
                                val errorResponse: GenericMessageResponse?
                                val error = response.errorBody()
                                errorResponse = gson.fromJson(error?.string(), GenericMessageResponse::class.java)
                                for (errorDetails in errorResponse.errors) {
                                    callback.failed(errorDetails.message)
                                    return
                                }
                            } catch (e: Exception) {
                                callback.failed("Failed to load consents")
                            }
                            return
                        }
                        val body = response.body()
                        if (body != null) {
                            callback.successful(body)
                            return
                        }
                    }

                    override fun onFailure(call: Call<TopUpConsentsResponse>, t: Throwable) {
                        callback.failed("There is something wrong with your internet connection, Please try again later.")
                    }
                })
    }


    /**
     * Requests one page of a content category, passing category and page as strings plus a literal
     * true flag. The outcome goes to a TopUpList callback.
     */
    fun getContentCategory(category: String, page: String, callback: ConsentsDataSource.TopUpList) {
        getApi().getContentCategory(category, page, true)
                .enqueue(object : Callback<TopUpListPartnerResponse> {
                    override fun onResponse(
                            call: Call<TopUpListPartnerResponse>,
                            response: Response<TopUpListPartnerResponse>
                    ) {
                        if (!response.isSuccessful) {
                            try {
                                val gson = GsonBuilder().create()
                                val errorResponse: GenericMessageResponse?
                                val error = response.errorBody()
                                errorResponse = gson.fromJson(error?.string(), GenericMessageResponse::class.java)
                                for (errorDetails in errorResponse.errors) {
                                    callback.failed(errorDetails.message)
                                    return
                                }
                            } catch (e: Exception) {
                                // Sent when the error body is missing or malformed. This method's
                                // fallback text differs from the ones used by the consent methods.
                                callback.failed("Failed to load partners")
                            }
                            return
                        }
                        val body = response.body()
                        if (body != null) {
                            // The body is split, so the callback receives the consent list and the
                            // paging meta as two arguments instead of the whole response.
                            callback.successful(body.consentList, body.meta)
                            return
                        }

                    }

                    override fun onFailure(call: Call<TopUpListPartnerResponse>, t: Throwable) {
                        callback.failed("There is something wrong with your internet connection, Please try again later.")
                    }
                })
    }

    /**
     * Loads one consent by id. It has the same control flow as getTopUpConsents, including no
     * callback for a 2xx with a null body.
     */
    fun getSelectedConsent(consentID: String, callback: ConsentsDataSource.TopUpConsents) {
        // consentID goes to the endpoint unchanged. The result uses the same TopUpConsentsResponse
        // type and TopUpConsents callback as getTopUpConsents.
        getApi().getSelectedConsent(consentID).enqueue(object : Callback<TopUpConsentsResponse> {
            override fun onResponse(
                call: Call<TopUpConsentsResponse>,
                response: Response<TopUpConsentsResponse>
            ) {
                if (!response.isSuccessful) {
                    try {
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        val error = response.errorBody()
                        errorResponse = gson.fromJson(error?.string(), GenericMessageResponse::class.java)
                        for (errorDetails in errorResponse.errors) {
                            callback.failed(errorDetails.message)
                            return
                        }
                    } catch (e: Exception) {
                        callback.failed("Failed to load consents")
                    }
                    return
                }
                val body = response.body()
                if (body != null) {
                    callback.successful(body)
                    return
                }
            }

            override fun onFailure(call: Call<TopUpConsentsResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Loads a CMS category into the consent response model. The error handling matches
     * getTopUpConsents, with "Failed to load content" as the fallback text.
     */
    fun getCmsCategory(category: String, callback: ConsentsDataSource.Consents) {
        // The result arrives as a ConsentsResponse on the Consents callback, the same types that
        // getConsents and getAgreedConsents deliver, but without their 401 and 422 branches.
        getApi().getCmsCategory(category).enqueue(object : Callback<ConsentsResponse> {
            override fun onResponse(
                call: Call<ConsentsResponse>,
                response: Response<ConsentsResponse>
            ) {
                if (!response.isSuccessful) {
                    try {
                        val gson = GsonBuilder().create()
                        val errorResponse: GenericMessageResponse?
                        val error = response.errorBody()
                        errorResponse = gson.fromJson(error?.string(), GenericMessageResponse::class.java)
                        for (errorDetails in errorResponse.errors) {
                            callback.failed(errorDetails.message)
                            return
                        }
                    } catch (e: Exception) {
                        callback.failed("Failed to load content")
                    }
                    return
                }
                val body = response.body()
                if (body != null) {
                    callback.successful(body)
                    return
                }
            }

            override fun onFailure(call: Call<ConsentsResponse>, t: Throwable) {
                callback.failed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

}
