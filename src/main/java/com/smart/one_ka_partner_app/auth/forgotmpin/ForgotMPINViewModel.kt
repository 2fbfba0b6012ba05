/*
 * Sends a forgot-PIN request built from a mobile number and birthdate, and reports the outcome
 * through three LiveData fields the screen observes: a processing flag, a success flag and a
 * message.
 */
package com.smart.one_ka_partner_app.auth.forgotmpin

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.repositories.UserRepository

class ForgotMPINViewModel(app: Application) : AndroidViewModel(app) {

    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()

    /**
     * Sets processing true, posts a JSON body keyed mobile_identification_number and bdate, and in
     * either callback sets the success flag before clearing processing and publishing the message,
     * all through setValue, which LiveData allows only on the main thread.
     */
    fun forgotMPIN(min: String, birthday: String) {
        authProcessing.value = true
        val json = JsonObject()
        json.addProperty("mobile_identification_number", min)
        json.addProperty("bdate", birthday)
        UserRepository(getApplication<Application>()).forgotMPIN(json, object : UserDataSource.ForgotMPIN {
            override fun successful(message: String) {
                authSuccess.value = true
                authProcessing.value = false
                toastMessage.value = message
            }

            override fun failed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
                toastMessage.value = errorMessage
            }
        })
    }


}
