package com.smart.one_ka_partner_app.kyc

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.models.Id
import com.smart.one_ka_partner_app.models.KycDetail
import com.smart.one_ka_partner_app.pref.SessionManager

/**
 * Exposes request state through LiveData. isLoading, message, idList and isSuccess are only ever
 * set from the callbacks below.
 */
class KycViewModel(app: Application) : AndroidViewModel(app) {

    val isLoading = MutableLiveData<Boolean>()
    val isSuccess = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
    val idList = MutableLiveData<List<Id>>()
    val kycRepository: KycRepository

    init {
        kycRepository = KycRepository(getApplication())
    }

    fun generateIdList(){
        // Every callback clears isLoading, on success and failure alike. LiveData setValue must
        // run on the main thread, so the callbacks have to arrive there.
        isLoading.value = true
        kycRepository.getRequiredId(object : KycDataSource.RequiredId{
            override fun onSuccess(ids: List<Id>) {
                isLoading.value = false
                idList.value = ids
            }

            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }

        })
    }

    /**
     * Keys are the snake_case names this class sends to the verify request.
     */
    fun generateKycDetails(kycDetail: KycDetail) {
        val obj = JsonObject()
        obj.addProperty("id_type", kycDetail.idType)
        obj.addProperty("id_number", kycDetail.idNumber)
        obj.addProperty("profile_img", kycDetail.idImg)
        obj.addProperty("id_img", kycDetail.profileImg)
        obj.addProperty("selfie_img", kycDetail.selfieImg)

        verify(obj)
    }


    fun verify(jsonObject: JsonObject) {
        isLoading.value = true
        // Requires a logged-in user with a non-null id. `!!` throws before any request is sent.
        val id = SessionManager(getApplication<Application>()).loggedInUser.id!!
        kycRepository.verify(id, jsonObject, object: KycDataSource {
            override fun onSuccess() {
                isLoading.value = false
                isSuccess.value = true
            }

            // Failure only sets message. isSuccess is never set to false.
            override fun onFailed(erMsg: String) {
                isLoading.value = false
                message.value = erMsg
            }
        })
    }
}
