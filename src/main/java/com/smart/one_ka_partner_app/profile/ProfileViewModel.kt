/*
 * Backs the profile, address, password, PIN and OTP screens by turning form values into Gson
 * JsonObject request bodies, sending them through UserRepository or UserNoneTokenRepository, and
 * reporting each outcome through MutableLiveData flags that the UI observes. Each public method
 * first sets an in-flight flag to true, and the callback resets it and posts a success flag or a
 * toast message. Several methods share the same flags, such as authProcessing and authSuccess, so
 * an observer cannot tell which call produced a change. Every update uses .value, so both the
 * calls and the repository callbacks must run on the main thread. Successful profile and address
 * responses are also cached in fields and written to SessionManager.
 */
package com.smart.one_ka_partner_app.profile

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.GenericRequestCallback
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.models.Address
import com.smart.one_ka_partner_app.models.AddressResponse
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.models.RegistrationResponse
import com.smart.one_ka_partner_app.models.RegistrationResponsePin
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.repositories.UserNoneTokenRepository
import com.smart.one_ka_partner_app.repositories.UserRepository

class ProfileViewModel(app: Application) : AndroidViewModel(app)  {

    /**
     * Set by updateProfile, updateEmailProfile, updatePassword, updateProfilePIN, requestOtp and
     * updateIsFirstTime. The getAddress and saveAddress failure paths also set it to false.
     */
    val authSuccess = MutableLiveData<Boolean>()
    /**
     * In-flight flag shared by updateAddress, getAddress, saveAddress, updatePassword,
     * updateProfilePIN, requestOtp and updateIsFirstTime.
     */
    val authProcessing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    /**
     * Result flag written only by verifyOtp.
     */
    val codeSucess = MutableLiveData<Boolean>()
    /**
     * In-flight flag shared by verifyOtp and requestEmailOTP.
     */
    val processing = MutableLiveData<Boolean>()
    val authAddressSuccess = MutableLiveData<Boolean>()

    /**
     * Holds the profile from the latest successful profile, email, PIN or first-time update. It
     * stays null until one of these succeeds.
     */
    var profile: Profile? = null
    /**
     * Holds the address returned by the latest successful updateAddress or saveAddress.
     */
    var address: Address? = null
    /**
     * In-flight flag used only by updateProfile and updateEmailProfile.
     */
    val authProfileProcessing = MutableLiveData<Boolean>()
    /**
     * Receives the whole response of getAddress, and nothing else writes it.
     */
    val addressResponse = MutableLiveData<AddressResponse>()

    /**
     * True while requestEmailOTP is waiting for a reply.
     */
    val isRequestEmailOTP = MutableLiveData<Boolean>()
    /**
     * True while either email verification method is waiting. Its outcome goes to
     * isVerifyEmailOTPSuccess.
     */
    val isVerifyEmailOTP = MutableLiveData<Boolean>()
    val isVerifyEmailOTPSuccess = MutableLiveData<Boolean>()

    fun updateProfile(
        retailerId: String,
        firstName: String,
        middleInitial: String,
        lastName: String,
        email: String,
        mobile: String,
        retailerType: String
    ) {
        // Set before validation, so both the request path and the validation-failure path must
        // clear it.
        authProfileProcessing.value = true
        // Only first and last name are checked. The remaining fields are sent even when blank. A
        // firstName of " " fails isNotBlank, so the else branch runs and no request is made.
        if (firstName.isNotBlank() && lastName.isNotBlank()
        ) {
            val jobject = JsonObject().apply {
                addProperty("first_name", firstName)
                addProperty("middle_name", middleInitial)
                addProperty("last_name", lastName)
                addProperty("email", email)
                addProperty("mobile", mobile)
                addProperty("retailer_type", retailerType)
            }

            // A new repository is built on every call, and none is kept on the view model.
            val repository = UserRepository(getApplication())
            repository.updateProfile(retailerId, jobject, object : UserDataSource.OnLogin {
                override fun successful(response: RegistrationResponse) {
                    profile = response.data.profile
                    // The block runs only when the assigned profile is non-null. Otherwise the
                    // session and authSuccess are left unchanged and only the processing flag is
                    // cleared.
                    profile?.let {
                        // Passes the profile's mobile value to AccountManager.saveEmail, and only
                        // when that value is non-null.
                        it.mobile?.let { profileMobile -> AccountManager.saveEmail(profileMobile) }
                        // Rewrites the logged-in session with the returned profile, keeping the
                        // stored token.
                        setupSession(response)
                        authSuccess.value = true
                        authProfileProcessing.value = false
                    }
                    authProfileProcessing.value = false
                }

                // Response codes are ignored. Outcomes come only from successful or failed.
                override fun onResponseCode(responseCode: Int) {
                }

                override fun failed(errorMessage: String) {
                    authSuccess.value = false
                    authProfileProcessing.value = false
                    toastMessage.value = errorMessage
                }

            })
        } else {
            // Validation failure makes no network call and leaves authSuccess untouched.
            toastMessage.value = "All fields are required"
            authProfileProcessing.value = false
        }
    }

    fun updateEmailProfile(
        retailerId: String,
        email: String,
    ) {
        // No field is validated here, so a blank email is sent as-is.
        authProfileProcessing.value = true

            // The request body holds only the email, so the profile endpoint is given just this
            // one property.
            val jobject = JsonObject().apply {
                addProperty("email", email)
            }

            val repository = UserRepository(getApplication())
            repository.updateProfile(retailerId, jobject, object : UserDataSource.OnLogin {
                override fun successful(response: RegistrationResponse) {
                    profile = response.data.profile
                    profile?.let {
                        it.mobile?.let { profileMobile -> AccountManager.saveEmail(profileMobile) }
                        setupSession(response)
                        authSuccess.value = true
                        authProfileProcessing.value = false
                    }
                    authProfileProcessing.value = false
                }

                override fun onResponseCode(responseCode: Int) {
                }

                override fun failed(errorMessage: String) {
                    authSuccess.value = false
                    authProfileProcessing.value = false
                    // An exact string match swaps the generic profile error for an email-specific
                    // one. Any other message passes through unchanged.
                    if (errorMessage == "Failed to update profile") {
                        toastMessage.value = "Failed to update email"
                    } else {
                        toastMessage.value = errorMessage
                    }
                }

            })

    }

    fun updateAddress(
        retailerId: String,
        addressID: String,
        line: String,
        province: String,
        city: String,
        barangay: String,
        postalCode: String
    ) {
        // Uses authProcessing, not the authProfileProcessing flag used by the profile updates.
        authProcessing.value = true

            // Uses the same keys as saveAddress. The city value goes under city_municipality.
            val jobject = JsonObject().apply {
                addProperty("line", line)
                addProperty("province", province)
                addProperty("city_municipality", city)
                addProperty("postal_code", postalCode)
                addProperty("barangay", barangay)
            }

            val repository = UserRepository(getApplication())
            // addressID selects which existing address is changed. saveAddress sends no ID.
            repository.updateAddress(retailerId, addressID, jobject, object : UserDataSource.OnAddress {
                override fun successful(response: AddressResponse) {
                    address = response.data.profile
                    // Persists the formatted full address so that it can be read from
                    // SessionManager without another request.
                    SessionManager(getApplication<Application>()).setKeyFullAddress(response.data.profile.fullAddress)
                    authProcessing.value = false
                    // Because LiveData setValue notifies observers at once, authProcessing
                    // observers here see false before authAddressSuccess becomes true. saveAddress
                    // uses the opposite order.
                    authAddressSuccess.value = true
                }

                override fun failed(errorMessage: String) {
                    authProcessing.value = false
                    authAddressSuccess.value = false
                    toastMessage.value = errorMessage
                }
            })

    }

    fun getAddress(retailerId: String) {
        authProcessing.value = true
        val repository = UserRepository(getApplication())
        repository.getAddress(retailerId, object : UserDataSource.OnAddress {
            override fun successful(response: AddressResponse) {
                // The whole response is published. Observers pull the address data from it.
                addressResponse.value = response
                authProcessing.value = false
            }

            override fun failed(errorMessage: String) {
                // On failure only the flags change, and no toast message is posted.
                authSuccess.value = false
                authProcessing.value = false
            }
        })
    }

    /**
     * Creates the address from the same fields as updateAddress, but without an address ID.
     */
    fun saveAddress(
        retailerId: String,
        line: String,
        province: String,
        city: String,
        barangay: String,
        postalCode: String
    ) {
        authProcessing.value = true
        val jobject = JsonObject().apply {
            addProperty("line", line)
            addProperty("province", province)
            addProperty("city_municipality", city)
            addProperty("postal_code", postalCode)
            addProperty("barangay", barangay)
        }
        val repository = UserRepository(getApplication())
        repository.saveAddress(retailerId, jobject, object : UserDataSource.OnAddress {
            override fun successful(response: AddressResponse) {
                address = response.data.profile
                SessionManager(getApplication<Application>()).setKeyFullAddress(response.data.profile.fullAddress)
                authAddressSuccess.value = true
                authProcessing.value = false
            }

            override fun failed(errorMessage: String) {
                // The failure path clears authSuccess and authAddressSuccess and posts the
                // message.
                authSuccess.value = false
                authProcessing.value = false
                authAddressSuccess.value = false
                toastMessage.value = errorMessage
            }
        })
    }


    /**
     * All three values must be non-blank. This method does not compare newPassword with
     * confirmPassword, and both are sent.
     */
    fun updatePassword(oldPassword: String, newPassword: String, confirmPassword: String){
        authProcessing.value = true
        if (oldPassword.isNotBlank() && newPassword.isNotBlank() && confirmPassword.isNotBlank()) {
            val jobject = JsonObject().apply {
                addProperty("old_password", oldPassword)
                addProperty("new_password", newPassword)
                addProperty("new_password_confirmation", confirmPassword)
            }

            val repository = UserRepository(getApplication())
            repository.changePassword(jobject, object : GenericRequestCallback {
                // The success message is ignored, and only the flags change.
                override fun onSuccess(message: String) {
                    authSuccess.value = true
                    authProcessing.value = false
                }

                override fun onFail(message: String) {
                    authSuccess.value = false
                    authProcessing.value = false
                    toastMessage.value = message
                }

            })


        }else{
            toastMessage.value = "All fields are required"
            authProcessing.value = false
        }

    }

    /**
     * No check is made on the PIN. isEnabled is sent as a JSON boolean and pin as a string.
     */
    fun updateProfilePIN(pin: String, isEnabled: Boolean) {
        authProcessing.value = true
        val jobject = JsonObject().apply {
            addProperty("is_pin_enabled", isEnabled)
            addProperty("mpin", pin)
        }
        val repository = UserRepository(getApplication())
        repository.updateProfilePin(jobject, object : UserDataSource.OnLoginPin {
            override fun successful(response: RegistrationResponsePin) {
                profile = response.data.profile
                // Takes the PIN variant of session setup, because the response type differs from
                // RegistrationResponse.
                setupSessionPin(response)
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

    /**
     * Re-saves the logged-in user from the response. It passes the token that SessionManager
     * already holds, so the token is never replaced here.
     */
    private fun setupSession(response: RegistrationResponse){
        val sessionManager = SessionManager(getApplication())
        sessionManager.setLoggedInUser(
            response.data.id , response.data.profile , response.data.profile.email,
            true , sessionManager.getToken())
    }

    /**
     * Same as setupSession but for RegistrationResponsePin. The two response types share the
     * data.id and data.profile shape used here.
     */
    private fun setupSessionPin(response: RegistrationResponsePin){
        val sessionManager = SessionManager(getApplication())
        sessionManager.setLoggedInUser(
            response.data.id , response.data.profile , response.data.profile.email,
            true , sessionManager.getToken())
    }

    /**
     * Sends code as mobile_identification_number through UserNoneTokenRepository.forgotPW. Success
     * is reported on authSuccess, not codeSucess.
     */
    fun requestOtp(code: String){
        authProcessing.value = true

        val jobject = JsonObject().apply {
            addProperty("mobile_identification_number", code)

        }

        // The forgotPW callback reports no payload, so success and failure only toggle the flags.
        val repository = UserNoneTokenRepository(getApplication())
        repository.forgotPW(jobject, object : UserDataSource.ForgotPW{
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

    fun verifyOtp(min: String, code: String){
        // Uses processing and codeSucess, so a screen can watch the OTP request and its
        // verification separately.
        processing.value = true

        val jobject = JsonObject().apply {
            addProperty("mobile_identification_number", min)
            addProperty("code", code)

        }

        val repository = UserNoneTokenRepository(getApplication())
        // Sends the same identifier as requestOtp together with the entered code.
        repository.sendForgotPassVerifyOtp(jobject, object : UserDataSource.ForgotPW{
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

    /**
     * isResend defaults to false and is passed through to the repository. mobile_module and
     * purpose are fixed values.
     */
    fun requestEmailOTP(email: String, isResend: Boolean = false) {
        // No success flag is posted. Callers see completion only as isRequestEmailOTP and
        // processing returning to false.
        isRequestEmailOTP.value = true
        processing.value = true

        val jobject = JsonObject().apply {
            addProperty("email", email)
            addProperty("mobile_module", "registration")
            addProperty("purpose", "mobile-app-verification")
        }

        val repository = UserRepository(getApplication())
        repository.requestEmailOTPreg(jobject, object : UserDataSource.OTPRequest {
            override fun successful() {
                isRequestEmailOTP.value = false
                processing.value = false
            }

            override fun failed(errorMessage: String) {
                isRequestEmailOTP.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }

            // resendCode is ignored for requests, while resendOtp is handled like a failure. The
            // verify methods do the reverse.
            override fun resendCode(errorMessage: String) {
            }

            override fun resendOtp(errorMessage: String) {
                isRequestEmailOTP.value = false
                processing.value = false
                toastMessage.value = errorMessage
            }
        }, isResend)
    }

    fun verifyEmailOTP(email: String, otp: String) {
        // No processing flag is set here. Only isVerifyEmailOTP marks the request as in flight.
        isVerifyEmailOTP.value = true

        val jobject = JsonObject().apply {
            addProperty("email", email)
            addProperty("otp", otp)

        }

        // Goes through UserNoneTokenRepository, while verifyEmailValidationOTP uses
        // UserRepository.
        val repository = UserNoneTokenRepository(getApplication())
        repository.verifyEmailOTPreg(jobject, object : UserDataSource.OTPRequest {
            override fun successful() {
                isVerifyEmailOTPSuccess.value = true
                isVerifyEmailOTP.value = false
            }

            override fun failed(errorMessage: String) {
                isVerifyEmailOTPSuccess.value = false
                isVerifyEmailOTP.value = false
                toastMessage.value = errorMessage
            }

            // A resendCode reply is reported exactly like a failure, and resendOtp is ignored.
            override fun resendCode(errorMessage: String) {
                isVerifyEmailOTPSuccess.value = false
                isVerifyEmailOTP.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {
            }
        })
    }

    /**
     * Has the same body and flags as verifyEmailOTP, but sends through
     * UserRepository.verifyEmailValidationOTP. Observers cannot tell the two flows apart.
     */
    fun verifyEmailValidationOTP(email: String, otp: String) {
        isVerifyEmailOTP.value = true

        val jobject = JsonObject().apply {
            addProperty("email", email)
            addProperty("otp", otp)

        }

        val repository = UserRepository(getApplication())
        repository.verifyEmailValidationOTP(jobject, object : UserDataSource.OTPRequest {
            override fun successful() {
                isVerifyEmailOTPSuccess.value = true
                isVerifyEmailOTP.value = false
            }

            override fun failed(errorMessage: String) {
                isVerifyEmailOTPSuccess.value = false
                isVerifyEmailOTP.value = false
                toastMessage.value = errorMessage
            }

            override fun resendCode(errorMessage: String) {
                isVerifyEmailOTPSuccess.value = false
                isVerifyEmailOTP.value = false
                toastMessage.value = errorMessage
            }

            override fun resendOtp(errorMessage: String) {
            }
        })
    }

    /**
     * Sends only is_first_time as a number through the profile update endpoint, with min as its
     * first argument. It uses authProcessing rather than authProfileProcessing.
     */
    fun updateIsFirstTime(min:String, isFirstTime: Int){
        authProcessing.value = true
        val jobject = JsonObject().apply {
            addProperty("is_first_time", isFirstTime)
        }

        val repository = UserRepository(getApplication())
        repository.updateProfile(min, jobject, object : UserDataSource.OnLogin {
            override fun successful(response: RegistrationResponse) {
                // The success handling matches updateProfile, so a non-null profile also refreshes
                // the session and AccountManager.
                profile = response.data.profile
                profile?.let {
                    it.mobile?.let { profileMobile -> AccountManager.saveEmail(profileMobile) }
                    setupSession(response)
                    authSuccess.value = true
                    authProcessing.value = false
                }
                authProcessing.value = false
            }

            override fun onResponseCode(responseCode: Int) {
            }

            override fun failed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                toastMessage.value = errorMessage
            }

        })
    }

}
