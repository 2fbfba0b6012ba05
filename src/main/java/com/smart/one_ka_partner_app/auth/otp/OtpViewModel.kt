/*
 * Drives one-time-password flows for login, force-logout, registration and generic modules, and
 * reports their outcomes through LiveData fields that a screen observes. Each public method sets
 * processing to true, builds a JsonObject request body and passes it to a freshly created
 * UserRepository or UserNoneTokenRepository along with an anonymous callback. That callback clears
 * processing and routes the result into the shared fields. Request methods report through otpSent
 * and resendOtp. Code-verification methods report through codeSucess and resendCode.
 * Credential-based methods also deliver loginResponse or responseCode.
 */
package com.smart.one_ka_partner_app.auth.otp

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.models.LogInOTPResponse
import com.smart.one_ka_partner_app.repositories.UserNoneTokenRepository
import com.smart.one_ka_partner_app.repositories.UserRepository

class OtpViewModel(app: Application) : AndroidViewModel(app)  {
    /**
     * Becomes true when a request or login call succeeds, and false on its failed, resendOtp or
     * onResponseCode callbacks; the two code-verification methods never touch it.
     */
    val otpSent by lazy { MutableLiveData<Boolean>() }
    /**
     * Written only by regSendOtpCode and sendCode: true when the submitted code is accepted, false
     * on failed or resendCode.
     */
    val codeSucess by lazy { MutableLiveData<Boolean>() }
    /**
     * Every method sets this to true before calling a repository, and each handled callback sets
     * it back to false, so an observer can show progress in between.
     */
    val processing by lazy { MutableLiveData<Boolean>() }
    /**
     * Receives the errorMessage from any failed callback, whichever method started the request.
     */
    val toastMessage by lazy { MutableLiveData<String>() }
    /**
     * Carries the message from resendOtp callbacks, which only the request and login methods
     * handle; the two code-verification methods leave that callback empty.
     */
    val resendOtp by lazy { MutableLiveData<String>() }
    /**
     * Carries the message from resendCode callbacks, which only regSendOtpCode and sendCode
     * handle; the request methods leave that callback empty.
     */
    val resendCode by lazy { MutableLiveData<String>() }
    /**
     * Set only by requestLoginOtp and requestLogoutOtp on success, in the same callback that sets
     * otpSent to true.
     */
    val loginResponse by lazy { MutableLiveData<LogInOTPResponse>() }
    val forceLogout by lazy { MutableLiveData<Boolean>() }
    /**
     * Set from onResponseCode in the two credential-based methods, alongside otpSent = false, so
     * observers of either field see the same outcome.
     */
    val responseCode by lazy { MutableLiveData<Int>() }

    /**
     * Sends mobile_module "login" through UserRepository.requestOTPForceLogout, the same
     * repository call requestOTPForceLogout uses; only the module value differs between the two
     * bodies. isResend is passed through unchanged.
     */
    fun requestOTPLogin(number: String, isResend:Boolean = false) {
        processing.value = true
        val postData = JsonObject()
        postData.addProperty("mobile", number)
        postData.addProperty("type", "sms")
        postData.addProperty("purpose", "mobile-app-verification")
        postData.addProperty("mobile_module", "login")
        // A new repository is created per call from the application context. Callbacks write
        // LiveData through value, which LiveData only allows on the main thread, so the repository
        // must invoke them there.
        UserRepository(getApplication<Application>()).requestOTPForceLogout(postData, object : UserDataSource.OTPRequest {
            override fun successful() {
                otpSent.value = true
                processing.value = false
            }

            override fun failed(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                resendOtp.value = errorMessage
            }

            override fun resendCode(errorMessage: String) {}
        }, isResend)
    }


    /**
     * Body matches requestOTPLogin except mobile_module is "force-logout", so the server can tell
     * the two purposes apart.
     */
    fun requestOTPForceLogout(number: String, isResend:Boolean = false) {
        processing.value = true
        val postData = JsonObject()
        postData.addProperty("mobile", number)
        postData.addProperty("type", "sms")
        postData.addProperty("purpose", "mobile-app-verification")
        postData.addProperty("mobile_module", "force-logout")
        UserRepository(getApplication<Application>()).requestOTPForceLogout(postData, object : UserDataSource.OTPRequest {
            override fun successful() {
                otpSent.value = true
                processing.value = false
            }

            override fun failed(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                resendOtp.value = errorMessage
            }

            override fun resendCode(errorMessage: String) {}
        }, isResend)
    }

    /**
     * Posts username, password and a fixed otp field with from_mobile = true through
     * UserNoneTokenRepository. A success both marks otpSent and publishes the LogInOTPResponse. A
     * numeric status from onResponseCode clears otpSent and is exposed through responseCode.
     */
    fun requestLoginOtp(number: String, password: String, isResend:Boolean = false) {
        processing.value = true
        val postData = JsonObject()
        postData.addProperty("username", number)
        postData.addProperty("password", password)
        postData.addProperty("otp", "123456")
        postData.addProperty("from_mobile", true)
        UserNoneTokenRepository(getApplication<Application>()).requestLoginOtp(postData, object : UserDataSource.OTPLoginRequest {
            override fun successful(login: LogInOTPResponse) {
                otpSent.value = true
                processing.value = false
                loginResponse.value = login
            }

            override fun failed(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                resendOtp.value = errorMessage
            }

            override fun onResponseCode(code: Int) {
                otpSent.value = false
                processing.value = false
                responseCode.value = code
            }
        }, isResend)
    }

    /**
     * Uses the same repository call and callback handling as requestLoginOtp; the only difference
     * in the body is that otp comes from the caller.
     */
    fun requestLogoutOtp(number: String, password: String, otp:String, isResend:Boolean = false) {
        processing.value = true
        val postData = JsonObject()
        postData.addProperty("username", number)
        postData.addProperty("password", password)
        postData.addProperty("otp", otp)
        postData.addProperty("from_mobile", true)
        UserNoneTokenRepository(getApplication<Application>()).requestLoginOtp(postData, object : UserDataSource.OTPLoginRequest {
            override fun successful(login: LogInOTPResponse) {
                otpSent.value = true
                processing.value = false
                loginResponse.value = login
            }

            override fun failed(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                resendOtp.value = errorMessage
            }

            override fun onResponseCode(code: Int) {
                otpSent.value = false
                processing.value = false
                responseCode.value = code
            }
        }, isResend)
    }

    /**
     * Unlike the other request methods, this body has no "type" field, and it goes through
     * UserNoneTokenRepository.regRequestOTP with mobile_module "registration".
     */
    fun regRequestOTP(number: String, isResend:Boolean = false) {
        processing.value = true
        val postData = JsonObject()
        postData.addProperty("mobile", number)
        postData.addProperty("mobile_module", "registration")
        postData.addProperty("purpose", "mobile-app-verification")
        UserNoneTokenRepository(getApplication<Application>()).regRequestOTP(postData, object : UserDataSource.OTPRequest {
            override fun successful() {
                otpSent.value = true
                processing.value = false
            }

            override fun failed(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                resendOtp.value = errorMessage
            }

            override fun resendCode(errorMessage: String) {}
        }, isResend)
    }

    /**
     * Verifies a registration code through UserNoneTokenRepository and takes no isResend flag. Its
     * outcome lands in codeSucess, not otpSent. A resendCode callback publishes its message
     * through resendCode.
     */
    fun regSendOtpCode(number: String, otp: String) {
        processing.value = true
        val postData = JsonObject()
        postData.addProperty("mobile", number)
        postData.addProperty("otp", otp)
        postData.addProperty("purpose", "mobile-app-verification")
        UserNoneTokenRepository(getApplication<Application>()).regSendOtpCode(postData, object : UserDataSource.OTPRequest {
            override fun successful() {
                codeSucess.value = true
                processing.value = false
            }

            override fun failed(errorMessage: String) {
                codeSucess.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {}

            override fun resendCode(errorMessage: String) {
                codeSucess.value = false
                processing.value = false
                resendCode.value = errorMessage
            }
        })
    }

    /**
     * Caller chooses mobile_module. For example, moduleType "login" yields the same four fields as
     * requestOTPLogin, but the body is sent through UserRepository.requestOtp rather than
     * requestOTPForceLogout.
     */
    fun requestOtp(number: String, moduleType: String, isResend:Boolean = false) {
        processing.value = true
        val postData = JsonObject()
        postData.addProperty("mobile", number)
        postData.addProperty("type", "sms")
        postData.addProperty("mobile_module", moduleType)
        postData.addProperty("purpose", "mobile-app-verification")
        UserRepository(getApplication<Application>()).requestOtp(postData, object : UserDataSource.OTPRequest {
            override fun successful() {
                otpSent.value = true
                processing.value = false
            }

            override fun failed(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {
                otpSent.value = false
                processing.value = false
                resendOtp.value = errorMessage
            }

            override fun resendCode(errorMessage: String) {}
        }, isResend)
    }

    /**
     * Same body and callback routing as regSendOtpCode, but sent through
     * UserRepository.sendOtpCode instead of the UserNoneTokenRepository call.
     */
    fun sendCode(number: String, otp: String) {
        processing.value = true
        val postData = JsonObject()
        postData.addProperty("mobile", number)
        postData.addProperty("otp", otp)
        postData.addProperty("purpose", "mobile-app-verification")
        UserRepository(getApplication<Application>()).sendOtpCode(postData, object : UserDataSource.OTPRequest {
            override fun successful() {
                codeSucess.value = true
                processing.value = false
            }

            override fun failed(errorMessage: String) {
                codeSucess.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {}

            override fun resendCode(errorMessage: String) {
                codeSucess.value = false
                processing.value = false
                resendCode.value = errorMessage
            }
        })
    }
}
