/*
 * Holds the LiveData that ForgotMPINOtp observes and makes the two network calls behind that
 * screen through UserRepository. verifyOtp raises processing and sends the mobile number and the
 * code. Each of its callbacks lowers processing again while publishing success, an error toast or
 * a resend message. resendOtp asks for a new code with the mobile number and birth date and
 * reports through its own authProcessing and authSuccess pair.
 */
package com.smart.one_ka_partner_app.auth.forgotmpin

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.repositories.UserRepository

class ForgotMPINOtpViewModel(app:Application): AndroidViewModel(app) {

    val otpSent = MutableLiveData<Boolean>()
    val codeSucess = MutableLiveData<Boolean>()
    val processing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val resendOtp = MutableLiveData<String>()
    val resendCode = MutableLiveData<String>()

    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing =  MutableLiveData<Boolean>()

    /**
     * min is sent under the mobile identification number key. All four callbacks set processing
     * back to false, so the progress dialog closes whatever the outcome. Values are assigned
     * through .value, which LiveData allows only on the main thread.
     */
    fun verifyOtp(min:String,otp:String){
        processing.value = true
        val requestObj = JsonObject()
        requestObj.addProperty("mobile_identification_number", min)
        requestObj.addProperty("otp",otp)

        UserRepository(getApplication<Application>()).sendForgotMPINVerifyOtp(requestObj, object : UserDataSource.OTPRequest{
            override fun successful() {
                codeSucess.value = true
                processing.value = false
            }

            override fun failed(errorMessage: String) {
                codeSucess.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }
            // Sets both resendOtp and toastMessage, so the screen shows a snackbar and a toast
            // with the same text.
            override fun resendOtp(errorMessage: String) {
                codeSucess.value = false
                processing.value = false
                resendOtp.value = errorMessage
                toastMessage.value = errorMessage

            }

            override fun resendCode(errorMessage: String) {
                codeSucess.value = false
                processing.value = false
                resendOtp.value = errorMessage
            }


        })

    }

    /**
     * Uses authProcessing rather than processing, so this request does not show the progress
     * dialog that ForgotMPINOtp drives from processing.
     */
    fun resendOtp(min:String,birthday:String){
        authProcessing.value = true
        val requestObj = JsonObject()
        requestObj.addProperty("mobile_identification_number", min)
        requestObj.addProperty("bdate", birthday)

        UserRepository(getApplication<Application>()).forgotMPIN(requestObj, object :
            UserDataSource.ForgotMPIN {
            override fun successful(message: String) {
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
