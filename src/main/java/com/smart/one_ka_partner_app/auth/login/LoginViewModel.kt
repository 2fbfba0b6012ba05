/*
 * LoginViewModel drives the sign-in, logout and session-check flows. Each method builds a Gson
 * JsonObject body where needed and hands it to a repository with a callback object. The callbacks
 * publish results through the MutableLiveData fields that the UI observes. authProcessing acts as
 * a busy flag: the PIN and password flows set it true before calling out, and the callbacks set it
 * back to false. They assign .value directly, which LiveData allows only on the main thread, so
 * repositories must invoke these callbacks there.
 */
package com.smart.one_ka_partner_app.auth.login

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.auth.MinHeaderDataSource
import com.smart.one_ka_partner_app.auth.MinHeaderRepository
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.models.LogOutDetails
import com.smart.one_ka_partner_app.models.MINheaderURL
import com.smart.one_ka_partner_app.models.MinHeader
import com.smart.one_ka_partner_app.models.RegistrationResponse
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.repositories.UserNoneTokenRepository
import com.smart.one_ka_partner_app.repositories.UserRepository

class LoginViewModel(app: Application) : AndroidViewModel(app) {

    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val fromResetPass = MutableLiveData<Boolean>()
    val mobileMIN = MutableLiveData<String>()
    /**
     * Only the OnMPIN statusCode callback writes this, and it always writes false; the numeric
     * code itself is not kept.
     */
    val statusCode = MutableLiveData<Boolean>()
    /**
     * Holds the raw response code that the password-login repository reports through
     * onResponseCode.
     */
    val APIResponseCode = MutableLiveData<Int>()
    val authSuccessLogout = MutableLiveData<Boolean>()

    val authSuccessValidateSession = MutableLiveData<Boolean>()
    val forceLogout = MutableLiveData<Boolean>()

    val token = MutableLiveData<String>()
    val minHeaderURL = MutableLiveData<String>()

    private var savedEmail: String? = null
     /**
      * Assigned only in a successful auth() callback; reading it before that throws
      * UninitializedPropertyAccessException.
      */
     lateinit var savedResponse: RegistrationResponse

    /**
     * Only the PIN is sent, as "mpin"; email takes part only in the blank check.
     */
    fun authenticateViaPin(email: String, password: String, clearSession: Boolean) {
        authProcessing.value = true
        // A blank input returns before any request and resets the busy flag, so the UI does not
        // stay in a loading state.
        if (email.isBlank() || password.isBlank()) {
            toastMessage.value = "Please Enter your 6-Digit PIN"
            authProcessing.value = false
        } else {
            val jsonObject = JsonObject()
            jsonObject.addProperty("mpin", password)
            UserRepository(getApplication<Application>()).authenticateMPIN(jsonObject,
                object : UserDataSource.OnMPIN {
                    override fun onSuccess() {
                        authSuccess.value = true
                        authProcessing.value = false

                    }

                    override fun onFailed(errorMessage: String) {
                        authSuccess.value = false
                        authProcessing.value = false
                        toastMessage.value = errorMessage
                    }

                    // The passed errorCode is ignored, and authProcessing is left as it was here.
                    override fun statusCode(errorCode: Int) {
                        statusCode.value = false
                    }
                })

        }
    }

    /**
     * Persists the user id, profile, profile email, a true flag and the token from the login
     * response.
     */
    fun setupSession(response: RegistrationResponse) {
        SessionManager(getApplication()).setLoggedInUser(
            response.data.id,
            response.data.profile,
            response.data.profile.email, true, response.token
        )
    }

    /**
     * On success, only the response's mobo value reaches the UI through mobileMIN. On failure, the
     * busy flag is cleared and no toast is shown.
     */
    fun getMinHeader() {
        MinHeaderRepository(getApplication<Application>()).getMinHeader(object : MinHeaderDataSource.MinHeader {
            override fun onSuccess(minHeader: MinHeader) {
                mobileMIN.value = minHeader.mobo
            }

            override fun onFailed(errMsg: String) {
                authProcessing.value = false
            }
        })
    }

    fun logout() {
        UserRepository(getApplication<Application>()).logout(object : UserDataSource.OnLogout {
            override fun onSuccess(response: LogOutDetails) {
                authSuccessLogout.value = true
                authProcessing.value = false
            }

            // Unlike logoutOTP, a failure here also resets authSuccessLogout and authSuccess to
            // false.
            override fun onFailed(errorMessage: String) {
                authSuccessLogout.value = false
                authSuccess.value = false
                authProcessing.value = false
                toastMessage.value = errorMessage
            }
        })
    }

    fun logoutOTP(otp: String) {
        val jsonObject = JsonObject()
        jsonObject.addProperty("otp", otp)
        UserRepository(getApplication<Application>()).logoutOTP(jsonObject, object : UserDataSource.OnLogout {
            override fun onSuccess(response: LogOutDetails) {
                authSuccessLogout.value = true
                authProcessing.value = false
            }

            // authSuccessLogout is not touched on failure, so observers keep its previous value.
            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                toastMessage.value = errorMessage
            }
        })
    }

    fun validateSession() {
        UserRepository(getApplication<Application>()).validateSession(object : UserDataSource.OnLogout {
            override fun onSuccess(response: LogOutDetails) {
                authSuccessValidateSession.value = true
                authProcessing.value = false
            }

            override fun onFailed(errorMessage: String) {
                // Only an expired/invalid session ("401") marks validation as failed
                if (errorMessage == "401") {
                    authSuccessValidateSession.value = false
                }
                // Any error other than "401", for example "500", only clears the busy flag and
                // leaves authSuccessValidateSession unchanged.
                authProcessing.value = false
            }

        })
    }

    /**
     * The otp value is put into the body only when isOTP is true, which is the default-off case.
     * Otherwise only username, password and from_mobile are sent.
     */
    fun auth(email: String, password: String,otp:String, isOTP: Boolean = false) {
        authProcessing.value = true
        if (email.isBlank() || password.isBlank()) {
            toastMessage.value = "All fields are required to login."
            authProcessing.value = false
        } else {
            val jsonObject = JsonObject()
            if (isOTP) {
                jsonObject.addProperty("otp", otp)
            } else {
                println("hello")
            }
            jsonObject.addProperty("username", email)
            jsonObject.addProperty("password", password)
            // Sent as a JSON boolean, not as a string.
            jsonObject.addProperty("from_mobile", true)

            UserNoneTokenRepository(getApplication<Application>())
                .authPassword(
                    jsonObject,
                    object : UserDataSource.OnLogin {
                        // setValue notifies active observers synchronously. Because authSuccess is
                        // set last, observers reacting to it already find the token, address,
                        // email and session stored.
                        override fun successful(response: RegistrationResponse) {
                            val data = response.data.profile
                            token.value = response.token
                            val sessionManager =
                                SessionManager(getApplication<Application>())
                            sessionManager.setKeyFullAddress(
                                data.address?.fullAddress
                            )
                            AccountManager.saveEmail(email)
                            setupSession(response)
                            savedResponse = response

                            authSuccess.value = true
                            authProcessing.value = false

                        }

                        override fun failed(errorMessage: String) {
                            authSuccess.value = false
                            authProcessing.value = false
                            toastMessage.value = errorMessage
                        }

                        // This is reported separately from successful/failed, so the code can
                        // arrive whichever of those two callbacks follows.
                        override fun onResponseCode(code: Int) {
                            APIResponseCode.value = code
                        }
                    })
        }
    }

/**
 * On success, the url from the response data is published to minHeaderURL. On failure, only the
 * busy flag is cleared and the previous URL is kept.
 */
fun fetchMinHeaderURL(){
    UserNoneTokenRepository(getApplication<Application>()).getMinHeaderURL(object :MinHeaderDataSource.MINheaderURL{
        override fun onSuccess(minHeader: MINheaderURL) {
            minHeaderURL.value =minHeader.data.url
        }

        override fun onFailed(errMsg: String) {
            authProcessing.value = false
        }

    })
}

}
