/*
 * Sends the code-check and resend requests for password recovery through UserNoneTokenRepository
 * and publishes their outcome as LiveData. Each call raises its busy flag first and lowers it in
 * the callback.
 */
package com.smart.one_ka_partner_app.auth.forgotpw

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.repositories.UserNoneTokenRepository

class ForgotPasswordOtpViewModel(app: Application): AndroidViewModel(app){

    val otpSent = MutableLiveData<Boolean>()
    val codeSucess = MutableLiveData<Boolean>()
    val processing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val resendOtp = MutableLiveData<String>()
    val resendCode = MutableLiveData<String>()


    /**
     * Posts {code, mobile_identification_number}. Success sets codeSucess to true before clearing
     * processing, and failure sets false and forwards the server message to toastMessage.
     */
    fun verifyOtp(otp: String, min: String) {
        processing.value = true

        val body = JsonObject()
        body.addProperty("code", otp)
        body.addProperty("mobile_identification_number", min)

        UserNoneTokenRepository(getApplication())
            .sendForgotPassVerifyOtp(body, object: UserDataSource.ForgotPW {
                override fun successful() {
                    codeSucess.value = true
                    processing.value = false
                }

                override fun failed(errorMessage: String) {
                    codeSucess.value = false
                    processing.value = false
                    toastMessage.value = errorMessage
                }
            })
    }

    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing = MutableLiveData<Boolean>()
    /**
     * Resending calls the same forgotPW request with the number and birth date ("bdate"),
     * reporting through authSuccess and authProcessing. On failure it shares toastMessage with
     * verifyOtp.
     */
    fun resendOtp(min: String, birthday: String) {
        authProcessing.value = true
        val body = JsonObject()
        body.addProperty("mobile_identification_number", min)
        body.addProperty("bdate", birthday)

        UserNoneTokenRepository(getApplication())
            .forgotPW(body, object: UserDataSource.ForgotPW {
                override fun successful() {
                    authSuccess.value = true
                    authProcessing.value = false
                }

                override fun failed(errorMessage: String) {
                    authSuccess.value = false
                    authProcessing.value = false
                    toastMessage.value = errorMessage
                }
            })
    }
}
