/*
 * Sends a biller payment form to the payment validation endpoint and turns the asynchronous result
 * into a call on BillerDataSource.OnValidatePayFormCallback. A successful response with a body
 * leads to onValidateSuccess with that body's data. Other responses and transport failures lead to
 * onFail with a text message. getApi and parseGenericErrorMessages are inherited from
 * SessionRepository.
 */
package com.smart.one_ka_partner_app.billers.biller

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.smart.one_ka_partner_app.billers.BillerDataSource
import com.smart.one_ka_partner_app.models.GenericMessageResponse
import com.smart.one_ka_partner_app.models.GenericMessageResponseDetails
import com.smart.one_ka_partner_app.models.PaymentValidationResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.HashMap

class BillingRepository(context: Context) : SessionRepository(context) {
    val TAG: String = BillingRepository::class.java.simpleName

    /**
     * Validate Payment Form
     * @return Unit
     */
    fun validateForm(formData: HashMap<String, String>, callback: BillerDataSource.OnValidatePayFormCallback) {
        // The call is enqueued, so validateForm returns at once. Retrofit on Android runs these
        // callbacks on the main thread, which lets the view model set LiveData values directly.
        getApi().validatePaymentForm(formData).enqueue(object : Callback<PaymentValidationResponse> {
            override fun onResponse(call: Call<PaymentValidationResponse>, response: Response<PaymentValidationResponse>) {
                if (response.isSuccessful) {
                    val result: PaymentValidationResponse? = response.body()
                    if (result != null) {
                        callback.onValidateSuccess(result.data)
                        return
                    }
                }

                // This is reached for non-2xx codes and also for a 2xx response whose body is
                // null; that second case goes to the else branch below.
                try {
                    // A 400 body is parsed as GenericMessageResponse and only its first error
                    // detail is reported. If errors is empty, the generic message is reported.
                    if (response.code() == 400) {
                        // Any exception while reading or parsing the error body, such as malformed
                        // JSON, falls to the catch and reports the generic validation message.
                        val gson: Gson = GsonBuilder().create()
                        var errorResponse: GenericMessageResponse =
                            gson.fromJson(response.errorBody()?.string(), GenericMessageResponse::class.java)
                        if (errorResponse.errors.isEmpty()) {
                            callback.onFail("Failed to validate your transactions")
                        }
                        // Only the first error detail is reported
                        for (dt: GenericMessageResponseDetails in errorResponse.errors) {
                            callback.onFail(dt.detail)
                            break
                        }
                    } else {
                        // Codes other than 400 are passed to the inherited
                        // parseGenericErrorMessages, with the same generic text supplied as its
                        // fallback.
                        callback.onFail(
                            parseGenericErrorMessages(
                                response,
                                "Failed to validate your transactions"
                            )
                        )
                    }
                } catch (e: Exception) {
                    callback.onFail("Failed to validate your transactions")
                }
            }

            // This runs when no HTTP response arrives at all, so the message points at
            // connectivity rather than at the form content.
            override fun onFailure(call: Call<PaymentValidationResponse>, t: Throwable) {
                callback.onFail("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
}
