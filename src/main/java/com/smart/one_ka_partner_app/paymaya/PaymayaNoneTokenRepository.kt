/*
 * Makes two requests through the getApi() of the SessionRepository base and maps each Retrofit
 * outcome onto a listener with the same three-way split. The outcomes are success, a bare status
 * code the caller interprets itself, or a ready-made message. Network failures that produce no
 * HTTP response get a separate connectivity message.
 */
package com.smart.one_ka_partner_app.paymaya

import android.content.Context
import com.smart.one_ka_partner_app.models.ActivationInquiryPaymayaResponse
import com.smart.one_ka_partner_app.repositories.SessionRepository
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymayaNoneTokenRepository (context: Context) : SessionRepository(context) {
    val TAG = PaymayaNoneTokenRepository::class.java.simpleName

    /**
     * On failure only 502, 422 and 401 are handled: 502 as a message, 422 and 401 as bare codes
     * with no message. Any other status, or a success with an empty body, is reported as a failure message.
     */
    fun activationInquiryPaymaya(callback: PaymayaTokenDataSource.ActivationInquiryDataSource) {
        getApi().activationInquiryPaymaya().enqueue(object : Callback<ActivationInquiryPaymayaResponse> {
            override fun onResponse(call: Call<ActivationInquiryPaymayaResponse>?, response: Response<ActivationInquiryPaymayaResponse>) {
                val responseBody = response.body()
                if (response.isSuccessful && responseBody != null) {
                    callback.onSuccess(responseBody)
                } else {
                    if (response.code() == 502)
                        callback.onFailed("Unable to process. Please try again later.")
                    else if (response.code() == 422){
                        // Neither 422 nor 401 carries any text, so the caller has to supply its
                        // own wording and handling for them.
                        callback.onResponseCode(422)
                    } else if (response.code() == 401){
                        callback.onResponseCode(401)
                    } else {
                        callback.onFailed("Unable to process. Please try again later.")
                    }
                }
            }

            // Retrofit calls onFailure for transport errors such as no connection or a timeout.
            // HTTP error statuses go to onResponse instead.
            override fun onFailure(call: Call<ActivationInquiryPaymayaResponse>?, t: Throwable?) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }

    /**
     * Handles 502, 422 and 401 as activationInquiryPaymaya does. Success does not need a body, since
     * its content is never read, so onSuccess carries nothing.
     */
    fun removePayMayaDeclinedStatus(callback: PaymayaTokenDataSource.GenericResponseCode) {
        getApi().removePayMayaDeclinedStatus().enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>) {
                val responseBody = response.body()
                // Only the status decides the outcome here, so a 2xx counts even with an empty
                // body, unlike activationInquiryPaymaya.
                if (response.isSuccessful) {
                    callback.onSuccess()
                } else {
                    if (response.code() == 502)
                        callback.onFailed("Unable to process. Please try again later.")
                    else if (response.code() == 422){
                        callback.onResponseCode(422)
                    } else if (response.code() == 401){
                        callback.onResponseCode(401)
                    } else {
                        callback.onFailed("Unable to process. Please try again later.")
                    }
                }
            }

            // This uses the same connectivity text as activationInquiryPaymaya, so the two
            // requests' network failures look identical to a caller.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                callback.onFailed("There is something wrong with your internet connection, Please try again later.")
            }
        })
    }
}
