/*
 * Holds the LiveData for the Pay Bills enrollment requests. Each method sets authProcessing to
 * true, builds a JsonObject body, and hands it to a new PaybillsEnrollmentRepository with a
 * callback that records the outcome in authSuccess and clears authProcessing. All three methods
 * write the same two fields, so an observer sees only the latest call's result and cannot tell the
 * steps apart.
 */
package com.smart.one_ka_partner_app.pay_bills

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.PaybillsEnrollmentDataSource

class PaybillsEnrollmentViewModel(app: Application) : AndroidViewModel(app)  {

    /**
     * True after a request's onSuccess, false after its onFailed.
     */
    val authSuccess = MutableLiveData<Boolean>()
    /**
     * True from the start of a request until either callback runs.
     */
    val authProcessing = MutableLiveData<Boolean>()


    fun paybillsenrollment(
        Name: String, min: String, Address: String
    ) {
        authProcessing.value = true
         // Keys are case-sensitive as written, giving a body like {"Name":…,"min":…,"Address":…}.
         val jsonObjectPayenrollment = JsonObject().apply{
         addProperty("Name",Name)
         addProperty("min",min)
         addProperty("Address",Address)
         }
        PaybillsEnrollmentRepository(getApplication()).paybillsenrollment(jsonObjectPayenrollment,  object : PaybillsEnrollmentDataSource.Generic {
            // These assignments use setValue, which must run on the main thread, so the repository
            // has to deliver callbacks there.
            override fun onSuccess() {
                authSuccess.value = true
                authProcessing.value = false
            }
            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value = false
            }
        })
    }

    fun paybillsenrollmentPrivacyNotice(Token: String) {
        authProcessing.value = true
        val jsonObjectPayenrollment = JsonObject().apply{
        // The privacy notice and terms requests send only this Token field.
        addProperty("Token",Token)
        }
        PaybillsEnrollmentRepository(getApplication()).paybillsenrollmentPrivacynotice(jsonObjectPayenrollment,  object : PaybillsEnrollmentDataSource.Generic {
            override fun onSuccess() {
                authSuccess.value = true
                authProcessing.value = false
            }
            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value=false
            }
        })

    }
    fun paybillsenrollmentTermsCondition(Token: String) {
        authProcessing.value = true
        val jsonObjectPayenrollment = JsonObject().apply{
            addProperty("Token",Token)
        }
        PaybillsEnrollmentRepository(getApplication()).paybillsenrollmentTermsandCondition(jsonObjectPayenrollment,  object : PaybillsEnrollmentDataSource.Generic {
            override fun onSuccess() {
                authSuccess.value = true
                authProcessing.value = false
            }
            override fun onFailed(errorMessage: String) {
                authSuccess.value = false
                authProcessing.value=false
            }
        })

    }
}
