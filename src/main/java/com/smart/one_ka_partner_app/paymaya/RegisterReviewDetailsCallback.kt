/*
 * Relays a Retrofit call's outcome for PaymayaRegistrationReviewResponse to the
 * setRegisterReviewDetailsDataSource listener. A successful body goes to onSuccess, and 502 and
 * 504 get the same fixed message. Any other error response is parsed with Gson, and only the first
 * error's detail is forwarded, with no error code. Transport failures get a connection message.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponseDetails
import com.smart.one_ka_partner_app.models.PaymayaRegistrationReviewResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterReviewDetailsCallback( private val callback : PaymayaRegDataSource.setRegisterReviewDetailsDataSource) : Callback<PaymayaRegistrationReviewResponse> {

    override fun onResponse(call: Call<PaymayaRegistrationReviewResponse>?, response: Response<PaymayaRegistrationReviewResponse>?) {
        if (response != null) {
            val loggedIn = response.body()
            // Both checks are needed: a 2xx reply with a null body falls through and, since its
            // error body is null, ends in the catch with the generic message.
            if (response.isSuccessful && loggedIn != null) {
                callback.onSuccess(loggedIn)
                return
            }
        }
        when {
            response == null -> throw NullPointerException()
            response.code() == 502 -> {
                callback.onFailed("Unable to process. Please try again later.")
            }
            response.code() == 504 -> {
                callback.onFailed("Unable to process. Please try again later.")
            }
            else -> {

                try {
                    val gson = GsonBuilder().create()
                    var paymayaError: ErrorPaymayaResponse

                    // The whole error body is read as a string; if it is missing or does not fit
                    // ErrorPaymayaResponse, the exception is caught below.
                    paymayaError = gson.fromJson<ErrorPaymayaResponse>(response.errorBody()?.string(), ErrorPaymayaResponse::class.java)
                    var errorDetail :  ErrorPaymayaResponseDetails?=null

                    // only the first reported error is passed on
                    for (details in paymayaError.errors) {
                        errorDetail  = details
                        // An empty errors list means the listener is told nothing.
                        callback.onFailed(errorDetail.detail)
                        break
                    }

                } catch (e: Exception) {
                    callback.onFailed("Unable to process. Please try again later.")
                }
            }
        }
    }

    override fun onFailure(call: Call<PaymayaRegistrationReviewResponse>, t: Throwable) {
        callback.onFailed("There is something wrong with your internet connection, Please try again later.")
    }
}
