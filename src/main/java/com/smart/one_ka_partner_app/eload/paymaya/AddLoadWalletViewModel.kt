/*
 * Runs two requests through PaymayaTokenRepository and publishes their outcomes as LiveData for
 * the screen to observe: sending load to a mobile number, and fetching the list of buyable product
 * ids. authProcessing turns true when either request starts and false when its callback reports.
 * The send reports through authSuccessBSL and APIResponseCodeBSL, the fetch through authSuccess,
 * APIResponseCode and productID, and both put failure text in toastMessage.
 */
package com.smart.one_ka_partner_app.eload.paymaya

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.PaymayaRegDataSource
import com.smart.one_ka_partner_app.data_source.UserDataSource
import com.smart.one_ka_partner_app.models.BslProductID
import com.smart.one_ka_partner_app.paymaya.PaymayaTokenRepository

class AddLoadWalletViewModel(app: Application): AndroidViewModel(app) {

    /**
     * Callbacks set these through value, which LiveData only allows on the main thread, so the
     * repository must call back there.
     */
    val authSuccess = MutableLiveData<Boolean>()
    val authProcessing = MutableLiveData<Boolean>()
    val toastMessage = MutableLiveData<String>()
    val APIResponseCode = MutableLiveData<Int>()
    val APIResponseCodeBSL = MutableLiveData<Int>()
    val authSuccessBSL = MutableLiveData<Boolean>()
    val productID = MutableLiveData<MutableList<BslProductID>>()

    fun addLoad(loginToken: String, min: String, load: String){
        authProcessing.value = true

        // pass post data here
        var jsonObj = JsonObject()
        jsonObj.addProperty("user_token", loginToken)
        jsonObj.addProperty("min", min)
        jsonObj.addProperty("product_id", load)

        // A new repository is built for each request from the application context.
        val smartLoadRepository = PaymayaTokenRepository(getApplication())
        smartLoadRepository.sendLoadPaymaya(jsonObj, object : UserDataSource.GenericWithResponseCode {
            override fun onSuccess() {
                authSuccessBSL.value = true
                authProcessing.value = false
            }

            override fun onFailed(errorMessage: String) {
                authSuccessBSL.value = false
                authProcessing.value = false
                toastMessage.value = errorMessage
            }

            override fun onResponseCode(code: Int) {
                // Only the code is recorded here; resetting authProcessing is left to onSuccess or
                // onFailed.
                APIResponseCodeBSL.value = code
            }

        })
    }
    fun bslProductID() {
        authProcessing.value = true
        val smartLoadRepository = PaymayaTokenRepository(getApplication())
        smartLoadRepository.bslProductID(object : PaymayaRegDataSource.productIDDataSource {

            override fun onSuccess(source: MutableList<BslProductID>) {
                authProcessing.value = false
                productID.value = source
                authSuccess.value = true
            }

            override fun onFailed(errMsg: String) {
                authProcessing.value = false
                authSuccess.value = false
                toastMessage.value = errMsg
            }

            override fun onResponseCode(code: String) {
                // The code arrives as a string, and toInt throws if it is not numeric.
                APIResponseCode.value = code.toInt()
                authProcessing.value = false

            }

        })
    }
}
