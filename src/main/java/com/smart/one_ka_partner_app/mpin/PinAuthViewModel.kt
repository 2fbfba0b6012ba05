/*
 * Sends MPIN change and forgot-MPIN requests through UserRepository and reports the outcome to the
 * UI through three LiveData fields. Each method raises isLoading, builds a JSON body from its
 * arguments and hands it to the repository. Its callback then sets isSuccess, clears isLoading and
 * posts the returned message.
 */
package com.smart.one_ka_partner_app.mpin

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.GenericRequestCallback
import com.smart.one_ka_partner_app.repositories.UserRepository

class PinAuthViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * True after a request succeeds and false after it fails. It is set before isLoading and
     * toastMessage, so its observers run first.
     */
    val isSuccess = MutableLiveData<Boolean>()
    val isLoading = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()

    /**
     * The three PINs are sent exactly as given; newPin is not compared with confirmPin here.
     */
    fun changeMPIN(oldPin: String, newPin: String, confirmPin: String) {
        isLoading.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("old_mpin", oldPin)
        jsonObject.addProperty("new_mpin", newPin)
        jsonObject.addProperty("new_mpin_confirmation", confirmPin)

        val repo = UserRepository(getApplication())
        repo.changeMPIN(jsonObject, object : GenericRequestCallback {
            override fun onSuccess(message: String) {
                isSuccess.value = true
                isLoading.value = false
                toastMessage.value = message
            }

            override fun onFail(message: String) {
                isSuccess.value = false
                isLoading.value = false
                toastMessage.value = message
            }
        })
    }

    /**
     * Unlike changeMPIN, no old PIN is sent; the OTP and min go in its place.
     */
    fun forgotMPIN(newPin: String, confirmPin: String, otpCode:String, min:String) {
        isLoading.value = true
        val jsonObject = JsonObject()
        jsonObject.addProperty("new_mpin", newPin)
        jsonObject.addProperty("new_mpin_confirmation", confirmPin)
        jsonObject.addProperty("otp", otpCode)
        jsonObject.addProperty("mobile_identification_number", min)

        val repo = UserRepository(getApplication())
        repo.sendChangeForgotMPIN(jsonObject, object : GenericRequestCallback {
            override fun onSuccess(message: String) {
                isSuccess.value = true
                isLoading.value = false
                toastMessage.value = message
            }

            override fun onFail(message: String) {
                isSuccess.value = false
                isLoading.value = false
                toastMessage.value = message
            }
        })
    }
}
