/*
 * Relays the outcome of a consent request to the setConsent listener. Only a successful response
 * with a non-null body counts, and the listener then gets the fixed string "Success", not the
 * body's content.
 */
package com.smart.one_ka_partner_app.paymaya

import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SetConsentCallback(private val callback : PaymayaRegDataSource.setConsent) :Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody?>?, response: Response<ResponseBody?>?) {
        if(response !=null) {
            val consentResponse = response.body()
            if (response.isSuccessful && consentResponse !=null) {
                callback.onSuccess("Success")
                return
            }
        }
        when {
            // Every failing response, whether 502, 504 or any other code, including a 2xx with no
            // body, ends in the same generic message; a null response instead throws out of
            // onResponse.
            response == null -> throw NullPointerException()
            response.code() == 502 -> {
                callback.onFailed("Unable to process. Please try again later.")
            }
            response.code() == 504 -> {
                callback.onFailed("Unable to process. Please try again later.")
            }
            else ->{
                callback.onFailed("Unable to process. Please try again later.")
            }
        }
    }
    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        callback.onFailed("There is something wrong with your internet connection, Please try again later.")
    }

}
