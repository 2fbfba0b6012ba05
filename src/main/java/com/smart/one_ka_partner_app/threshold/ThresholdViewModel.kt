/*
 * Sends profile threshold updates and auto-replenish requests through repositories and reports
 * each outcome through LiveData fields that the screen observes. The two threshold methods use the
 * same success path: they keep the returned profile, pass its mobile number to
 * AccountManager.saveEmail and rewrite the stored session. The three auto-replenish methods share
 * `authProcessing`, `toastMessage` and `statusCode`, and each reports its result in its own
 * success flag. Every callback assigns `.value`, so the repositories must call back on the main
 * thread.
 */
package com.smart.one_ka_partner_app.threshold

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.models.AutoReplenishData
import com.smart.one_ka_partner_app.models.Profile
import com.smart.one_ka_partner_app.models.RegistrationResponse
import com.smart.one_ka_partner_app.pref.AccountManager
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.repositories.UserRepository

class ThresholdViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Private and mutable; screens read it only through `loading` below, and `errorMessage` and
     * `success` follow the same pattern.
     */
    private val showLoading = MutableLiveData<Boolean>()
    private val showErrorMessage = MutableLiveData<String>()
    val showSuccess = MutableLiveData<Boolean>()
    /**
     * Holds the profile from the most recent successful threshold update, and is replaced on each
     * one.
     */
    private var profile: Profile? = null
    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing = MutableLiveData<Boolean>()
    val statusCode = MutableLiveData<Int>()
    val toastMessage = MutableLiveData<String>()
    val authSuccessAutoReplenish = MutableLiveData<Boolean>()
    val authSuccessReplenish = MutableLiveData<Boolean>()
    val isApproved = MutableLiveData<Boolean>()
    val isApprovedUi = MutableLiveData<Boolean>()
    val replenishData = MutableLiveData<AutoReplenishData>()

    val loading: LiveData<Boolean>
        get() = showLoading

    val errorMessage: LiveData<String>
        get() = showErrorMessage

    val success: LiveData<Boolean>
        get() = showSuccess

    /**
     * Sends only `load_threshold`. On success, `showSuccess` becomes true before the null check on
     * the profile, so success is reported even when the response has no profile.
     */
    fun updateThreshold(retailerId: String, loadThreshold: Int) {
        showLoading.value = true
        val jo = JsonObject()
        jo.addProperty("load_threshold", loadThreshold)
        UserRepository(getApplication()).updateProfile(retailerId, jo, object : UserDataSource.OnLogin {
            override fun successful(response: RegistrationResponse) {
                showLoading.value = false
                showSuccess.value = true
                profile = response.data.profile
                profile?.let {
                    it.mobile?.let { mobile -> AccountManager.saveEmail(mobile) }
                    setupSession(response)
                    showSuccess.value = true
                }
            }

            override fun failed(errorMessage: String) {
                showSuccess.value = false
                showLoading.value = false
                showErrorMessage.value = errorMessage
            }

            // Response codes from profile updates are ignored, so nothing here writes to
            // `statusCode`.
            override fun onResponseCode(code: Int) {}
        })
    }

    /**
     * Sends only `bsl_amount_threshold`. Unlike `updateThreshold`, success is set only inside the
     * profile block. With a null profile, loading stops and neither success nor error changes.
     */
    fun updateAmountThreshold(retailerId: String, amountThreshold: Int) {
        showLoading.value = true
        val jo = JsonObject()
        jo.addProperty("bsl_amount_threshold", amountThreshold)
        UserRepository(getApplication()).updateProfile(retailerId, jo, object : UserDataSource.OnLogin {
            override fun successful(response: RegistrationResponse) {
                showLoading.value = false
                profile = response.data.profile
                profile?.let {
                    it.mobile?.let { mobile -> AccountManager.saveEmail(mobile) }
                    setupSession(response)
                    showSuccess.value = true
                }
            }

            override fun failed(errorMessage: String) {
                showSuccess.value = false
                showLoading.value = false
                showErrorMessage.value = errorMessage
            }

            override fun onResponseCode(code: Int) {}
        })
    }

    /**
     * Rewrites the logged-in user from the response and passes the token already held by
     * `SessionManager`, so the stored token does not change.
     */
    private fun setupSession(response: RegistrationResponse) {
        val sessionManager = SessionManager(getApplication())
        sessionManager.setLoggedInUser(response.data.id, response.data.profile, response.data.profile.email, true, sessionManager.token)
    }

    /**
     * Creates a new auto-replenish setting with the provider fixed to "paymaya". On success only
     * `authSuccessReplenish` changes, and the returned data is discarded.
     */
    fun postAutoReplenish(amount: Int, amountCode: String, status: Boolean) {
        authProcessing.value = true
        val jo = JsonObject()
        jo.addProperty("payment_provider", "paymaya")
        jo.addProperty("amount_code", amountCode)
        jo.addProperty("is_enabled", status)
        jo.addProperty("amount", amount)
        val repository = ThresholdRepository(getApplication())
        repository.postAutoReplenish(jo, object : UserDataSource.AutoReplenishData {
            override fun onSuccess(data: AutoReplenishData) {
                authSuccessReplenish.value = true
                authProcessing.value = false
            }

            override fun onFailed(errorMessage: String) {
                authSuccessReplenish.value = false
                authProcessing.value = false
                toastMessage.value = errorMessage
            }

            // This does not clear `authProcessing`. If the repository reports only a status code,
            // the spinner keeps running.
            override fun onStatusCode(errorCode: Int) {
                statusCode.value = errorCode
            }
        })
    }

    /**
     * Unlike the post and update calls, this never sets `authProcessing` to true, but every
     * callback sets it to false. It is the only method that fills `replenishData`.
     */
    fun getAutoReplenish() {
        val repository = ThresholdRepository(getApplication())
        repository.getAutoReplenish(object : UserDataSource.AutoReplenishData {
            override fun onSuccess(data: AutoReplenishData) {
                replenishData.value = data
                authSuccessAutoReplenish.value = true
                authProcessing.value = false
            }

            override fun onFailed(message: String) {
                authSuccessAutoReplenish.value = false
                authProcessing.value = false
                toastMessage.value = message
            }

            override fun onStatusCode(code: Int) {
                statusCode.value = code
                authProcessing.value = false
            }
        })
    }

    /**
     * Works like `postAutoReplenish`, but also sends `is_agreed` and targets the existing record
     * `id`. It reports through the same `authSuccessReplenish` flag, so observers cannot tell an
     * update from a create.
     */
    fun updateAutoReplenish(id: String, amount: Int, amountCode: String, status: Boolean, isAgree: Boolean) {
        authProcessing.value = true
        val jo = JsonObject()
        jo.addProperty("payment_provider", "paymaya")
        jo.addProperty("is_enabled", status)
        jo.addProperty("amount_code", amountCode)
        jo.addProperty("amount", amount)
        jo.addProperty("is_agreed", isAgree)
        val repository = ThresholdRepository(getApplication())
        repository.updateAutoReplenish(id, jo, object : UserDataSource.AutoReplenishData {
            override fun onSuccess(data: AutoReplenishData) {
                authSuccessReplenish.value = true
                authProcessing.value = false
            }

            override fun onFailed(errorMessage: String) {
                authSuccessReplenish.value = false
                authProcessing.value = false
                toastMessage.value = errorMessage
            }

            override fun onStatusCode(errorCode: Int) {
                statusCode.value = errorCode
            }
        })
    }
}
