/*
 * Exposes two registration flows to the UI through LiveData. Each flow sets isLoading, builds the
 * same JSON payload from a PayBillRegistration, and passes it to RegisterRepository. The
 * repository's callbacks clear isLoading and set either isSuccess or message; the second flow also
 * publishes the returned URL in webUrl. Retrofit delivers these callbacks on the Android main
 * thread, which lets them assign LiveData values directly.
 */
package com.smart.one_ka_partner_app.register

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.models.PayBillRegistration

class RegisterViewModel(app: Application) : AndroidViewModel(app) {
    val TAG: String = RegisterViewModel::class.java.simpleName
    private val registerRepository: RegisterRepository
    val isLoading = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
    val isSuccess = MutableLiveData<Boolean>()
    val webUrl = MutableLiveData<String>()

    init { // Initialization app repository
        registerRepository = RegisterRepository(getApplication<Application>())
    }

    fun payBillsRegistration(reg: PayBillRegistration) {
        // Assigned directly rather than posted, so this method must be called from the main
        // thread.
        isLoading.value = true
        //create payload
        val obj = JsonObject()
        // The JSON keys are snake_case. Gson's addProperty turns a null field into a JSON null
        // instead of dropping the key.
        obj.addProperty("first_name", reg.firstName)
        obj.addProperty("last_name", reg.lastName)
        obj.addProperty("address", reg.address)
        obj.addProperty("app", reg.app)
        obj.addProperty("mobile", reg.mobile)
        obj.addProperty("birthday", reg.birthday)
        obj.addProperty("has_agreed_terms", reg.hasAgreedTerms)

        registerRepository.registerPayBills(obj, object : OnRegisterCallback {
            override fun onSuccess() {
                isLoading.value = false
                isSuccess.value = true
            }

            override fun onWebUrl(url: String) {
                TODO("Not yet implemented")
            }

            override fun onFailed(err: String) {
                isLoading.value = false
                // The text is either a parsed server error or one of the repository's fixed
                // fallback messages.
                message.value = err
            }
        })
    }

    fun paymayaBillsRegistration(reg: PayBillRegistration) {
        isLoading.value = true
        //create payload
        val obj = JsonObject()
        // Same payload as in payBillsRegistration; only the endpoint that receives it differs.
        obj.addProperty("first_name", reg.firstName)
        obj.addProperty("last_name", reg.lastName)
        obj.addProperty("address", reg.address)
        obj.addProperty("app", reg.app)
        obj.addProperty("mobile", reg.mobile)
        obj.addProperty("birthday", reg.birthday)
        obj.addProperty("has_agreed_terms", reg.hasAgreedTerms)

        registerRepository.registerPayBillsPaymaya(obj, object : OnRegisterCallback {
            override fun onSuccess() {
                isLoading.value = false
                // isSuccess is set before webUrl, because the repository calls onSuccess first.
                isSuccess.value = true
            }

            override fun onFailed(err: String) {
                isLoading.value = false
                message.value = err
            }

            override fun onWebUrl(url: String) {
                // isLoading is not touched here, since onSuccess has already cleared it.
                webUrl.value = url
            }
        })
    }
}
