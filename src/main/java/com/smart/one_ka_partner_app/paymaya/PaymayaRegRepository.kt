/*
 * Defines send, which turns a reply into calls to lambdas, and PaymayaRegRepository, whose methods
 * each build one call from getApi and pass the caller's callback on. setRegisterOTP, verifyOTP,
 * setConsent and setRegisterReviewDetails use their own Callback classes, and the rest use send.
 * The failure text from send is either the first error detail of an ErrorPaymayaResponse or a
 * fixed message.
 */
package com.smart.one_ka_partner_app.paymaya

import android.content.Context
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.models.ErrorPaymayaResponse
import com.smart.one_ka_partner_app.repositories.SessionPaymayaRepository
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Enqueues the call. A 2xx with a body goes to onSuccess; any other reply goes to onFailed with
 * the first error's detail, then to onErrorCode with its code. onCode gets every reply's status.
 */
internal fun <T> Call<T>.send(
    onSuccess: (T) -> Unit,
    onFailed: (String) -> Unit,
    onCode: (Int) -> Unit = {},
    onErrorCode: (String) -> Unit = {}
) {
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A 2xx reply with no body, such as a 204, takes the failure branch, so onSuccess
            // never gets null.
            if (response.isSuccessful && body != null) {
                onSuccess(body)
            } else {
                // Any exception gives null here: an error body that is missing or not JSON, or an
                // errors list that is absent or empty.
                val error = try {
                    GsonBuilder().create().fromJson(response.errorBody()?.string(), ErrorPaymayaResponse::class.java).errors[0]
                } catch (e: Exception) {
                    null
                }
                // Example: a 422 whose errors hold a code and a detail calls onFailed with the
                // detail, then onErrorCode with the code. An HTML 500 gets the fixed text and no
                // onErrorCode.
                onFailed(error?.detail ?: "Unable to process. Please try again later.")
                error?.let { onErrorCode(it.code) }
            }
            // This runs after either branch, so on a failure it follows onFailed. It does not run
            // from onFailure, which has no status.
            onCode(response.code())
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Network errors and body conversion errors land here, and neither onCode nor
            // onErrorCode is called.
            onFailed("There is something wrong with your internet connection, Please try again later.")
        }
    })
}

/**
 * Registration calls; they send the stored Paymaya-Access-Token.
 */
class PaymayaRegRepository(context: Context) : SessionPaymayaRepository(context) {

    fun setRegisterOTP(json: JsonObject, callback: PaymayaRegDataSource.PaymayaRegistrationDatasource) {
        getApi().setRegister(json).enqueue(RegisterOtpCallback(callback))
    }

    fun sendOTP(json: JsonObject, callback: PaymayaRegDataSource.setPaymayaCpVerification) {
        // Only onSuccess and onFailed are passed, so the two code hooks keep their empty defaults.
        getApi().setOTP(json).send(callback::onSuccess, callback::onFailed)
    }

    fun verifyOTP(json: JsonObject, callback: PaymayaRegDataSource.setPaymayaEmailVerification) {
        getApi().setverifyOTP(json).enqueue(VerifyOtpCallback(callback))
    }

    fun resendOTP(json: JsonObject, callback: PaymayaRegDataSource.setresendOTP) {
        getApi().resendOTP(json).send(callback::onSuccess, callback::onFailed)
    }

    fun sendresetotp(callback: PaymayaRegDataSource.SendResetOtp) {
        getApi().sendresetotp().send(callback::onSuccess, callback::onFailed)
    }

    fun forgotverifyotp(json: JsonObject, callback: PaymayaRegDataSource.forgotVerifyOtp) {
        getApi().forgotVerifyOtp(json).send(callback::onSuccess, callback::onFailed)
    }

    fun resetPassword(json: JsonObject, callback: PaymayaRegDataSource.resetPassword) {
        // The raw reply body is read as text with string() before it is handed on.
        getApi().resetpassword(json).send({ callback.onSuccess(it.string()) }, callback::onFailed)
    }

    fun setConsent(callback: PaymayaRegDataSource.setConsent) {
        getApi().setConsent().enqueue(SetConsentCallback(callback))
    }

    fun getCountry(callback: PaymayaRegDataSource.CountryDataSource) {
        // The third argument is onCode, so the callback gets the status as text after onSuccess or
        // onFailed.
        getApi().getCountry().send(callback::onSuccess, callback::onFailed, { callback.onResponseCode(it.toString()) })
    }

    fun getSourcefunds(callback: PaymayaRegDataSource.SourceFundsDataSource) {
        getApi().getSourceFund().send(callback::onSuccess, callback::onFailed)
    }

    fun getWorkNature(callback: PaymayaRegDataSource.WorkDataSource) {
        getApi().getWork().send(callback::onSuccess, callback::onFailed)
    }

    fun getValidID(callback: PaymayaRegDataSource.ValidIDDataSource) {
        getApi().getpaymayaID().send(callback::onSuccess, callback::onFailed)
    }

    fun getUploadLink(json: JsonObject, callback: PaymayaRegDataSource.UploadLinksDataSource) {
        getApi().getUploadLinks(json).send(callback::onSuccess, callback::onFailed)
    }

    fun setRegisterReviewDetails(json: JsonObject, callback: PaymayaRegDataSource.setRegisterReviewDetailsDataSource) {
        getApi().setRegeisterReviewDetails(json).enqueue(RegisterReviewDetailsCallback(callback))
    }
}
