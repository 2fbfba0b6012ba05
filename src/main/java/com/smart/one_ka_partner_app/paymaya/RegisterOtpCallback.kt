/*
 * Relays a Retrofit call's outcome for PaymayaRegistrationDetails to the listener. A successful
 * body goes to onSuccess, and a 502 gets a fixed message. Other error responses are parsed with
 * Gson into the first reported error's detail and code. Transport failures get a connection
 * message.
 */
package com.smart.one_ka_partner_app.paymaya

import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponseDetails
import com.smart.one_ka_partner_app.models.PaymayaRegistrationDetails
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterOtpCallback(private val callback : PaymayaRegDataSource.PaymayaRegistrationDatasource) :Callback<PaymayaRegistrationDetails> {
    override fun onResponse(call: Call<PaymayaRegistrationDetails>?, response: Response<PaymayaRegistrationDetails>?) {
        if(response !=null) {
            val loggedIn = response.body()
            // A 2xx reply with a null body is not a success: it reaches the else branch, whose
            // null error body fails parsing, so the generic message is sent.
            if (response.isSuccessful && loggedIn != null) {
                callback.onSuccess(loggedIn)
                return
            }
        }
        when {
            // A null response is never reported to the listener; the exception leaves onResponse.
            response == null -> throw NullPointerException()
            response.code() == 502 -> {
                callback.onFailed("Unable to process. Please try again later.")
            }

            else ->{
                try {
                    val gson = GsonBuilder().create()
                    var paymayaError: ErrorPaymayaResponse

                    paymayaError = gson.fromJson<ErrorPaymayaResponse>(response.errorBody()?.string(), ErrorPaymayaResponse::class.java)
                    var errorDetail :  ErrorPaymayaResponseDetails?=null

                    // only the first reported error is passed on
                    for (details in paymayaError.errors) {
                        errorDetail  = details

                        // With an empty errors list nothing is reported; otherwise onFailed gets
                        // the detail before onFailedErrorCode gets the code.
                        callback.onFailed(errorDetail.detail)
                        callback.onFailedErrorCode(errorDetail.code)
                        break
                    }

                } catch (e: Exception) {
                    callback.onFailed("Unable to process. Please try again later.")
                }
            }
        }
    }
    override fun onFailure(call: Call<PaymayaRegistrationDetails>, t: Throwable) {
        callback.onFailed("There is something wrong with your internet connection, Please try again later.")
    }

}
