/*
 * Exposes BC registration to the UI through LiveData. register enrolls the user and reports
 * message or errMessage. registerStatus and bcRegisterStatus both query the same status endpoint
 * but with different effects. registerStatus drives isLoading, status and isApproved, and it
 * routes the "400" code into status instead of errMessage. bcRegisterStatus only ever sets
 * isApprovedUi and ignores failures. Each call builds a new BcRegisterRepository from the
 * Application.
 */
package com.smart.one_ka_partner_app.billers.register

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.billers.BillerDataSource
import com.smart.one_ka_partner_app.models.BcRegister
import com.smart.one_ka_partner_app.models.BcRegisterStatus

class BcRegisterViewModel(app: Application) : AndroidViewModel(app) {

    val isLoading = MutableLiveData<Boolean>()
    val isSuccess = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
    val errMessage = MutableLiveData<String>()
    val status = MutableLiveData<String>()
    val isApproved = MutableLiveData<Boolean>()
    val isApprovedUi = MutableLiveData<Boolean>()

    fun register() {
        isLoading.value = true
        BcRegisterRepository(getApplication()).bcRegistration(object : BillerDataSource.Register {

            override fun onSuccess(register: BcRegister?) {

                // Shows the detail of the first server message, or null if the body or its
                // messages are null.
                message.value = register?.messages?.get(0)?.detail
                isLoading.value = false

                isSuccess.value = true

            }

            override fun onFailed(message: String) {
                errMessage.value = message
                isLoading.value = false
            }

        })
    }

    fun registerStatus(){
        isLoading.value = true
        BcRegisterRepository(getApplication()).bcRegistrationStatus(object : BillerDataSource.RegisterStatus {

            override fun onSuccess(registerStatus: BcRegisterStatus?) {
                isLoading.value = false

                registerStatus?.let {
                    status.value = it.status

                    // Only the exact lowercase text "approved" counts; any other status leaves
                    // isApproved at its previous value.
                    if (registerStatus.status == "approved"){
                        isApproved.value = true
                    }

                }

            }

            override fun onFailed(message: String) {
                isLoading.value = false

                // The repository maps HTTP 400 to "400", so this case is published as a status
                // rather than shown as an error.
                if (message == "400"){
                    status.value = "400"
                }else{
                    errMessage.value = message
                }

            }

        })
    }

    fun bcRegisterStatus(){
        BcRegisterRepository(getApplication()).bcRegistrationStatus(object : BillerDataSource.RegisterStatus {

            override fun onSuccess(registerStatus: BcRegisterStatus?) {
                registerStatus?.let {
                    if (registerStatus.status == "approved"){
                        isApprovedUi.value = true
                    }
                }
            }

            override fun onFailed(message: String) {
            }

        })
    }

}
