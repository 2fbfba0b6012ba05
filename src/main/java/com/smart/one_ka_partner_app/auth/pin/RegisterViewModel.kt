/*
 * A view model for the sign-up and consent screens that runs registration, mobile-number
 * validation, consent fetch and update, deregistration and the email OTP request and verify steps.
 * Each public method raises a loading flag and builds a Gson body. It then creates a new
 * repository from the application context and passes an anonymous callback that writes the outcome
 * into the MutableLiveData fields the UI observes. The fields isLoading, message and consentData
 * are shared by several methods, so when calls overlap, whichever callback fires last sets the
 * observed value. The callbacks set values with .value, which LiveData allows only on the main
 * thread.
 */
package com.smart.one_ka_partner_app.auth.pin

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.ConsentsDataSource
import com.smart.one_ka_partner_app.data_source.MINValidationDataSource
import com.smart.one_ka_partner_app.data_source.RegisterDataSource
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.ConsentsResponse
import com.smart.one_ka_partner_app.models.RegData
import com.smart.one_ka_partner_app.models.RegistrationResponse
import com.smart.one_ka_partner_app.models.UpdateConsentData
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.repositories.ConsentsRepository
import com.smart.one_ka_partner_app.repositories.RegisterRepository
import com.smart.one_ka_partner_app.repositories.UserNoneTokenRepository
import com.smart.one_ka_partner_app.repositories.UserRepository

import org.json.JSONObject

/**
 * Holds no request state of its own: everything a screen needs to react to is exposed through the
 * LiveData fields below, and every repository is created per call.
 */
class RegisterViewModel (app: Application) : AndroidViewModel(app) {
    val TAG = RegisterViewModel::class.java.simpleName
    /**
     * Set to true only by a successful register call, after the session has already been stored by
     * setupSession.
     */
    val authSuccess = MutableLiveData<Boolean>()
    /**
     * Result of validateMIN; it is set before isValidating is cleared, so an observer of
     * isValidating going false can read the outcome.
     */
    val isSuccess = MutableLiveData<Boolean>()
    /**
     * Set by updateAgreedConsents only when toLogout is false; with toLogout true, isLogoutSuccess
     * fires instead.
     */
    val isUpdateSuccess = MutableLiveData<Boolean>()
    /**
     * Written by updateAgreedConsents with toLogout true and by both branches of
     * disagreeDataSharingConsent.
     */
    val isLogoutSuccess = MutableLiveData<Boolean>()
    /**
     * Shared across register, all consent calls and deregistration; getAgreedConsents,
     * getAgreedConsentsById and disagreeDataSharingConsent only clear it and never raise it.
     */
    val isLoading = MutableLiveData<Boolean>()
    val isLoadingDataSharingConsent = MutableLiveData<Boolean>()
    val isValidating = MutableLiveData<Boolean>()
    /**
     * Error text from failed register, validateMIN, consent fetches other than
     * getDataPrivacyConsents, consent updates and deregistration.
     */
    val message = MutableLiveData<String>()
    /**
     * Overwritten by each of the four consent fetchers, so it holds the list from whichever
     * request answered last.
     */
    val consentData = MutableLiveData<List<ConsentData>>()
    val agreedConsentsData = MutableLiveData<List<ConsentData>>()
    /**
     * Filled by getAgreedConsents with the slug of each consent the user has agreed to; an empty
     * list is emitted when none are agreed.
     */
    val agreedConsentsSlugs = MutableLiveData<List<String>>()
    /**
     * Filled by getAgreedConsentsById with agreed consent ids, in the order the server returned
     * them.
     */
    val agreedConsentIds = MutableLiveData<List<String>>()
    val isDeregisterSucess = MutableLiveData<Boolean>()
    val isBcDeregisterSucess = MutableLiveData<Boolean>()
    var bodyTopUpConsent = MutableLiveData<String>()
    val authProcessingEmailOTP = MutableLiveData<Boolean>()
    /**
     * Receives OTP request and verify failures and, from verify, resendCode messages;
     * toastMessageEmailOTP carries the same failure texts except the resendCode one.
     */
    val toastMessage = MutableLiveData<String>()
    val authProcessing = MutableLiveData<Boolean>()
    val authSuccessEmailOTP = MutableLiveData<Boolean>()
    val toastMessageEmailOTP = MutableLiveData<String>()

    /**
     * Maps each RegData field onto the snake_case key the registration request expects, so
     * renaming a key here changes the wire format; the result is meant to be passed to register.
     */
    fun generateRegData(regData: RegData):JsonObject{
        val body =  JsonObject()
        body.addProperty("first_name", regData.firstName)
        body.addProperty("middle_name", regData.middleName)
        body.addProperty("last_name", regData.lastName)
        body.addProperty("birth_date", regData.birthDate)
        // The server key is mobile_identification_number, while the value comes from regData.min.
        body.addProperty("mobile_identification_number", regData.min)
        body.addProperty("mobile", regData.mobile)
        body.addProperty("email", regData.email)
        body.addProperty("password", regData.password)
        body.addProperty("password_confirmation", regData.passwordConfirmation)
        body.addProperty("retailer_type", regData.retailerType)
        body.addProperty("mpin",regData.mpin)
        body.addProperty("line",regData.line)
        body.addProperty("barangay",regData.barangay)
        body.addProperty("province",regData.province)
        body.addProperty("city_municipality",regData.cityMuni)
        body.addProperty("postal_code",regData.postalCode)
        // Every body built here is flagged as coming from the mobile app, whatever RegData holds.
        body.addProperty("from_mobile", true)
        body.addProperty("is_email_validated", regData.isEmailValidated)
        body.addProperty("otp", regData.otp)
        return body
    }

    /**
     * The min argument is stored through AccountManager.saveEmail, separately from the body, so
     * callers must pass it alongside the JsonObject from generateRegData.
     */
    fun register(regData: JsonObject, min: String) {
        isLoading.value = true
        UserNoneTokenRepository(getApplication()).registration(regData, object: RegisterDataSource{
            override fun onSuccess(response: RegistrationResponse) {
                isLoading.value = false
                val profile = response.data.profile

                AccountManager.saveEmail(min)
                // The session is stored before authSuccess is emitted so that an observer
                // navigating on authSuccess already finds the logged-in user and token.
                setupSession(response)
                authSuccess.value = true
                val session = SessionManager(getApplication())
                // The safe call leaves keyFullAddress null when the profile has no address.
                session.keyFullAddress = response.data.profile.address?.fullAddress
            }

            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })
    }

    /**
     * Persists the registered user's id, profile, email and token from the registration response
     * through SessionManager.
     */
    private fun setupSession(response: RegistrationResponse) {
        val session = SessionManager(getApplication())
        session.setLoggedInUser(response.data.id, response.data.profile,response.data.profile.email, true, response.token)
    }

    /**
     * Sends the number without its first character; for example "09171234567" is sent as
     * "9171234567". An empty string makes substring(1) throw before any request is made.
     */
    fun validateMIN(min: String) {
        isValidating.value = true
        val body = JsonObject()
        // the leading digit is dropped before validation
        val minParfial = min.substring(1)
        body.addProperty("mobile", minParfial)
        RegisterRepository(getApplication()).validateMIN(body, object : MINValidationDataSource{
            override fun onSuccess() {
                isSuccess.value = true
                isValidating.value = false
            }

            override fun onFailed(errMsg: String) {
                isSuccess.value = false
                message.value = errMsg
                isValidating.value = false
            }
        })
    }

    /**
     * Failure clears both loading flags without setting message, unlike the other consent
     * fetchers; success clears only isLoadingDataSharingConsent.
     */
    fun getDataPrivacyConsents(category: String, group : String) {
        isLoading.value = true
        isLoadingDataSharingConsent.value = true
        ConsentsRepository(getApplication()).getDataPrivacyConsents(category ,group,
            object : ConsentsDataSource.Consents{
                override fun successful(response: ConsentsResponse) {
                    consentData.value = response.consentList
                    isLoadingDataSharingConsent.value = false
                }

                override fun failed(errorMessage: String) {
                    isLoading.value = false
                    isLoadingDataSharingConsent.value = false
                }

            })
    }

    /**
     * Fetches consents for one category through ConsentsRepository and publishes them to
     * consentData, clearing both loading flags either way.
     */
    fun getConsents(category: String) {
        isLoading.value = true
        isLoadingDataSharingConsent.value = true
        ConsentsRepository(getApplication()).getConsents(category,
            object : ConsentsDataSource.Consents {
                override fun successful(response: ConsentsResponse) {
                    isLoading.value = false
                    consentData.value = response.consentList
                    isLoadingDataSharingConsent.value = false
                }

                override fun failed(errorMessage: String) {
                    isLoading.value = false
                    isLoadingDataSharingConsent.value = false
                    message.value = errorMessage
                }
            })
    }

    /**
     * Same handling as getConsents, but the request is narrowed by both category and group.
     */
    fun getConsentsByGroup(category: String, group : String) {
        isLoading.value = true
        isLoadingDataSharingConsent.value = true
        ConsentsRepository(getApplication()).getConsentsByGroup(category, group,
            object : ConsentsDataSource.Consents {
                override fun successful(response: ConsentsResponse) {
                    isLoading.value = false
                    consentData.value = response.consentList
                    isLoadingDataSharingConsent.value = false
                }

                override fun failed(errorMessage: String) {
                    isLoading.value = false
                    isLoadingDataSharingConsent.value = false
                    message.value = errorMessage
                }
            })

    }

    /**
     * Same callback handling as getConsentsByGroup, but it goes through UserNoneTokenRepository,
     * the repository register and verifyEmailOTPreg also use, rather than ConsentsRepository.
     */
    fun getRegistrationConsentsByGroup(category: String, group: String) {
        isLoading.value = true
        isLoadingDataSharingConsent.value = true
        UserNoneTokenRepository(getApplication()).getConsentsByGroup(category, group,
            object : ConsentsDataSource.Consents {
                override fun successful(response: ConsentsResponse) {
                    isLoading.value = false
                    consentData.value = response.consentList
                    isLoadingDataSharingConsent.value = false
                }

                override fun failed(errorMessage: String) {
                    isLoading.value = false
                    isLoadingDataSharingConsent.value = false
                    message.value = errorMessage
                }
            })
    }

    /**
     * Keeps only agreed entries; for example, three consents of which two have hasAgreed true
     * yield a two-slug list. Each entry is logged whether agreed or not.
     */
    fun getAgreedConsents() {
        ConsentsRepository(getApplication()).getAgreedConsents(object : ConsentsDataSource.Consents{
            override fun successful(response: ConsentsResponse) {
                isLoading.value = false
                val slugList = mutableListOf<String>()
                response.consentList.forEach {
                    if (it.details.hasAgreed) {
                        slugList.add(it.details.slug)
                    }
                    Log.e("DMS->", "CID: ${it.details.consentId} --AS: ${it.details.hasAgreed} -T-: ${it.details.title}")
                }
                agreedConsentsSlugs.value = slugList
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
            }

        })
    }

    /**
     * Same filter as getAgreedConsents, but it collects consentId values into agreedConsentIds and
     * logs nothing.
     */
    fun getAgreedConsentsById() {
        ConsentsRepository(getApplication()).getAgreedConsents(object : ConsentsDataSource.Consents{
            override fun successful(response: ConsentsResponse) {
                isLoading.value = false
                val idList = mutableListOf<String>()
                response.consentList.forEach {
                    if (it.details.hasAgreed) {
                        idList.add(it.details.consentId)
                    }
                }
                agreedConsentIds.value = idList
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
            }

        })
    }

    /**
     * Builds {"consents":[{"consent_id":…,"has_agreed":…},…],"user_id":retailerId}, keeping the
     * order of updateConsentData; an empty list yields an empty consents array.
     */
    private fun generateConsentData(retailerId: String,updateConsentData: List<UpdateConsentData>): JsonObject {
        val body = JsonObject()
        val dataList = JSONObject()
        val arraytData = JsonArray()

        updateConsentData.forEach {
            val jsonObject = JsonObject()
            jsonObject.addProperty("consent_id", it.consentId)
            jsonObject.addProperty("has_agreed", it.hasAgreed)
            arraytData.add(jsonObject)
        }
        body.add("consents", arraytData)
        body.addProperty("user_id", retailerId)
        return body
    }

    /**
     * toLogout only chooses which LiveData signals success; a failure reports through message the
     * same way in both modes.
     */
    fun updateAgreedConsents(retailerId: String, updateConsentData: List<UpdateConsentData>, toLogout: Boolean = false) {
        isLoading.value = true
        isLoadingDataSharingConsent.value = true
        // retailerId is sent both as a separate repository argument and inside the body as
        // user_id.
        ConsentsRepository(getApplication()).updateAgreedConsents(retailerId,generateConsentData(retailerId, updateConsentData),
            object : ConsentsDataSource.UpdateConsents {
                override fun successful() {
                    isLoading.value = false
                    isLoadingDataSharingConsent.value = false
                    if (toLogout) {
                        isLogoutSuccess.value = true
                    } else {
                        isUpdateSuccess.value = true
                    }
                }

                override fun failed(errorMessage: String) {
                    isLoading.value = false
                    isLoadingDataSharingConsent.value = false
                    message.value = errorMessage
                }
            })
    }

    /**
     * Success raises both isLogoutSuccess and isDeregisterSucess, and failure sets both false, so
     * observers of either see the same outcome; it never raises isLoading itself.
     */
    fun disagreeDataSharingConsent(retailerId: String) {
        ConsentsRepository(getApplication()).deregister(retailerId, object: ConsentsDataSource.SuccessFailed{
            override fun successful() {
                isLogoutSuccess.value = true
                isLoading.value = false
                isDeregisterSucess.value = true
            }

            override fun failed(errorMessage: String) {
                isLogoutSuccess.value = false
                isLoading.value = false
                isDeregisterSucess.value = false
                message.value = errorMessage
            }

        })
    }

    /**
     * Takes no user id; the outcome goes to isBcDeregisterSucess, separate from
     * isDeregisterSucess.
     */
    fun deregisterSharingConsent() {
        isLoading.value = true
        ConsentsRepository(getApplication()).bcDeRegister(object : ConsentsDataSource.SuccessFailed{
            override fun successful() {
                isLoading.value = false
                isBcDeregisterSucess.value = true
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                isBcDeregisterSucess.value = false
                message.value = errorMessage
            }

        })
    }

    /**
     * Requests an email OTP for the registration module through UserRepository; isResend is passed
     * through unchanged, and success only clears authProcessingEmailOTP without emitting a success
     * flag.
     */
    fun requestEmailOTPreg(email:String, isResend: Boolean = false) {
        authProcessingEmailOTP.value = true
        val regData = JsonObject()
        regData.addProperty("email", email)
        regData.addProperty("mobile_module", "registration")
        regData.addProperty("purpose", "mobile-app-verification")
        UserRepository(getApplication()).requestEmailOTPreg(regData,
            object : UserDataSource.OTPRequest {
                override fun successful() {
                    authProcessingEmailOTP.value = false
                }

                // The same error text goes to both toast LiveData so that general and
                // email-specific observers both see it.
                override fun failed(errorMessage: String) {
                    authProcessingEmailOTP.value = false
                    toastMessage.value = errorMessage
                    toastMessageEmailOTP.value = errorMessage
                }

                override fun resendOtp(errorMessage: String) {
                    authProcessingEmailOTP.value = false
                }

                // Left empty, so a resendCode callback changes no state here.
                override fun resendCode(errorMessage: String) {}

            },
            isResend)
    }

    /**
     * Verifies the email OTP through UserNoneTokenRepository; success sets authSuccessEmailOTP to
     * true, and both failure paths set it to false while clearing authProcessing.
     */
    fun verifyEmailOTPreg(email: String, otp: String) {
        authProcessing.value = true
        val regData = JsonObject()
        regData.addProperty("email", email)
        regData.addProperty("otp", otp)
        UserNoneTokenRepository(getApplication()).verifyEmailOTPreg(regData,
            object : UserDataSource.OTPRequest {
                override fun successful() {
                    authSuccessEmailOTP.value = true
                    authProcessing.value = false
                }

                // Ignored here, unlike in requestEmailOTPreg, where resendOtp clears the
                // processing flag.
                override fun resendOtp(errorMessage: String) {
                }

                override fun failed(errorMessage: String) {
                    authSuccessEmailOTP.value = false
                    authProcessing.value = false
                    toastMessage.value = errorMessage
                    toastMessageEmailOTP.value = errorMessage
                }

                // Handled like a failure, but the text goes only to toastMessage, not
                // toastMessageEmailOTP.
                override fun resendCode(errorMessage: String) {
                    authSuccessEmailOTP.value = false
                    authProcessing.value = false
                    toastMessage.value = errorMessage
                }
            })
    }


}
