/*
 * Keeps the load screens' state in LiveData fields and fills those fields from repository
 * callbacks. Each fetch or send method builds a new ELoadRepository from the application and
 * usually raises a busy flag first. Its callback then writes the result or error text to a field
 * and lowers the flag, so views observe fields rather than return values. The three send methods
 * take the source number from the logged-in user's stored mobile and build JSON bodies that differ
 * only in their keys. clearObservers detaches one owner from most fields and then posts null to
 * them, so the next observer sees null rather than the last result.
 */
package com.smart.one_ka_partner_app.eload.load

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.ELoadDataSource
import com.smart.one_ka_partner_app.data_source.GenericRequestCallback
import com.smart.one_ka_partner_app.models.NBOstatus
import com.smart.one_ka_partner_app.models.NboListing
import com.smart.one_ka_partner_app.models.NboListingDetails
import com.smart.one_ka_partner_app.models.PaginationMeta
import com.smart.one_ka_partner_app.models.Promo
import com.smart.one_ka_partner_app.models.PromoCategory
import com.smart.one_ka_partner_app.models.Provider
import com.smart.one_ka_partner_app.pref.SessionManager
import com.smart.one_ka_partner_app.repositories.ELoadRepository

import java.util.ArrayList

class ELoadViewModel(app: Application) : AndroidViewModel(app) {

    val TAG = ELoadViewModel::class.java.simpleName

    /**
     * Shared busy flag. getProviders, getPromoCategories and all three send methods set it true,
     * and every callback of those and of getNBOstatus sets it false.
     */
    val isLoading = MutableLiveData<Boolean>()

    val providers = MutableLiveData<List<Provider>>()
    val promoCategories = MutableLiveData<List<PromoCategory>>()
    val promos = MutableLiveData<List<Promo>>()
    val meta = MutableLiveData<PaginationMeta>()
    /**
     * Gets fetch failure texts and send success texts. Send failures go to errMessage instead.
     */
    val message = MutableLiveData<String>()
    val errMessage = MutableLiveData<String>()
    /**
     * Busy flag for list fetches. getPromosOnCategory and getNBOListing use it in place of
     * isLoading.
     */
    val listIsLoading = MutableLiveData<Boolean>()

    /**
     * Set true only by sendLoad and sendLoadV2 on success. Nothing in this class sets it to false.
     */
    val loadIsSuccess = MutableLiveData<Boolean>()

    /**
     * getNBOListing sets this true on success and false on failure.
     */
    val authSuccessNBO = MutableLiveData<Boolean>()
    val loadIsSuccessNBO = MutableLiveData<Boolean>()
    /**
     * Holds the proposals list taken from the same response that nboSources stores whole. Neither
     * field is cleared by clearObservers or nullValues.
     */
    val nboListing = MutableLiveData<List<NboListingDetails>>()
    val nboSources = MutableLiveData<NboListing>()
    /**
     * Status string from getNBOstatus. It is also left out of clearObservers and nullValues.
     */
    val nbostatus = MutableLiveData<String>()

    /**
     * Removes the owner's observers from every field except nboListing, nboSources and nbostatus,
     * then clears the same set through nullValues.
     */
    fun clearObservers(owner: LifecycleOwner) {
        isLoading.removeObservers(owner)
        providers.removeObservers(owner)
        promoCategories.removeObservers(owner)
        promos.removeObservers(owner)
        meta.removeObservers(owner)
        message.removeObservers(owner)
        errMessage.removeObservers(owner)
        listIsLoading.removeObservers(owner)
        loadIsSuccess.removeObservers(owner)

        authSuccessNBO.removeObservers(owner)
        loadIsSuccessNBO.removeObservers(owner)
        nullValues()
    }

    /**
     * postValue applies on a later main-thread pass. A value set directly with value just after
     * this call is therefore overwritten by the pending null.
     */
    fun nullValues() {
        isLoading.postValue(null)
        providers.postValue(null)
        promoCategories.postValue(null)
        promos.postValue(null)
        meta.postValue(null)
        message.postValue(null)
        errMessage.postValue(null)
        listIsLoading.postValue(null)
        loadIsSuccess.postValue(null)
        authSuccessNBO.postValue(null)
        loadIsSuccessNBO.postValue(null)
    }

    /**
     * A failure reports through message, not errMessage, and leaves providers unchanged.
     */
    fun getProviders(){
        isLoading.value = true

        ELoadRepository(getApplication()).getProviders(object: ELoadDataSource.ProvidersDataSource(){
            override fun onSuccess(providersSource: List<Provider>) {
                providers.value = providersSource
                isLoading.value = false
            }

            override fun onFailed(errMsg: String) {
                message.value = errMsg
                isLoading.value = false
            }
        })
    }

    /**
     * Converts the id to its decimal string, for example 7 becomes "7", and delegates to the
     * String overload.
     */
    fun getPromoCategories(providerId: Int, page: String = "1") {
        getPromoCategories(providerId.toString(), page)
    }

    /**
     * page is passed to the repository as the last argument. When omitted it is "1".
     */
    fun getPromoCategories(providerId: String, page: String = "1"){
        isLoading.value = true

        ELoadRepository(getApplication()).getPromoCategories(providerId, object: ELoadDataSource.CategoriesDataSource(){
            override fun onSuccess(promoCategoriesSource: List<PromoCategory>) {
                promoCategories.value = promoCategoriesSource
                isLoading.value = false
            }

            override fun onFailed(errMsg: String) {
                message.value = errMsg
                isLoading.value = false
            }
        }, page)
    }

    /**
     * Each call replaces promos with that one page only. meta is set before promos, so a promos
     * observer already reads the matching pagination data.
     */
    fun getPromosOnCategory(categoryId: String, page: String = "1"){
        listIsLoading.value = true

        ELoadRepository(getApplication()).getPromos(categoryId, object: ELoadDataSource.PromosDataSource(){
            override fun onSuccess(promosSource: List<Promo>, metaData: PaginationMeta) {
                meta.value = metaData
                promos.value = promosSource
                listIsLoading.value = false
            }

            override fun onFailed(errMsg: String) {
                message.value = errMsg
                listIsLoading.value = false
            }
        }, page)

    }

    /**
     * Keeps only promos whose details.uiChannel is exactly "mobile" and publishes that filtered
     * list to promos.
     */
    private fun getMobilePromos(promosSource: List<Promo>) {
        val mobilePromos = ArrayList<Promo>()
        promosSource.forEach {
            if(it.details.uiChannel == "mobile")
                mobilePromos.add(it)
        }
        promos.value = mobilePromos
    }

    /**
     * Sends a load with an empty mpin. sendLoadV2 is the same flow but takes the mpin as an
     * argument.
     */
    fun sendLoad(
        provider: Provider,
        mobileNo: String,
        keyword: String,
        amount: String = "0",
        isSuki: Boolean = false,
        actualAmount: String = "0"
    ) {
        isLoading.value = true

        // A null stored mobile skips the request and ends in the else branch, which reports a
        // generic error.
        val source = SessionManager(getApplication<Application>()).getLoggedInUser().mobile
        if (source != null) {
            // Drops the first three characters and prefixes 0. For example, a stored
            // "+639171234567" gives "09171234567".
            val sourceNo = "0${source.substring(3)}"

            //mobile targets get a leading 0
            val target = if (provider.details.isMobile) {
                "0$mobileNo"
            } else {
                // Non-mobile providers send the number exactly as entered.
                mobileNo
            }

            // is_suki is sent as the string "1" or "0". actual_amount is added only when isSuki is
            // true, so the default "0" is never sent otherwise.
            val body = JsonObject().apply {
                addProperty("target", target)
                addProperty("source", sourceNo)
                addProperty("keyword", keyword)
                addProperty("provider_id", provider.id)
                addProperty("amount", amount)
                addProperty("mpin", "")
                if(isSuki){
                    addProperty("actual_amount", actualAmount)
                    addProperty("is_suki", "1")
                }else
                    addProperty("is_suki", "0")
            }

            // On success, message holds the server text and loadIsSuccess becomes true. On
            // failure, only errMessage changes.
            ELoadRepository(getApplication()).sendLoad(body, object : GenericRequestCallback {
                override fun onSuccess(msg: String) {
                    isLoading.value = false
                    message.value = msg
                    loadIsSuccess.value = true
                }

                override fun onFail(msg: String) {
                    isLoading.value = false
                    errMessage.value = msg
                }
            })
        } else {
            isLoading.value = false
            errMessage.value = "Something went wrong"
        }
    }
    /**
     * Same flow and callbacks as sendLoad. The only difference is that the body's mpin carries the
     * given value.
     */
    fun sendLoadV2(
        mpin: String,
        provider: Provider,
        mobileNo: String,
        keyword: String,
        amount: String = "0",
        isSuki: Boolean = false,
        actualAmount: String = "0"
    ) {
        isLoading.value = true

        val source = SessionManager(getApplication<Application>()).getLoggedInUser().mobile
        if (source != null) {
            val sourceNo = "0${source.substring(3)}"

            //mobile targets get a leading 0
            val target = if (provider.details.isMobile) {
                "0$mobileNo"
            } else {
                mobileNo
            }

            val body = JsonObject().apply {
                addProperty("target", target)
                addProperty("source", sourceNo)
                addProperty("keyword", keyword)
                addProperty("provider_id", provider.id)
                addProperty("amount", amount)
                addProperty("mpin", mpin)
                if(isSuki){
                    addProperty("actual_amount", actualAmount)
                    addProperty("is_suki", "1")
                }else
                    addProperty("is_suki", "0")
            }

            ELoadRepository(getApplication()).sendLoad(body, object : GenericRequestCallback {
                override fun onSuccess(msg: String) {
                    isLoading.value = false
                    message.value = msg
                    loadIsSuccess.value = true
                }

                override fun onFail(msg: String) {
                    isLoading.value = false
                    errMessage.value = msg
                }
            })
        } else {
            isLoading.value = false
            errMessage.value = "Something went wrong"
        }
    }

    /**
     * Sends mobileNo as given, with no leading 0 added. The mobile-only body differs from the send
     * methods' bodies.
     */
    fun getNBOListing(mobileNo: String) {
        listIsLoading.value = true

        val body = JsonObject().apply {
            addProperty("mobile", mobileNo)
        }
        ELoadRepository(getApplication()).getNBOproductList(body, object: ELoadDataSource.NBOCategory(){
            override fun onSuccess(nboSource: NboListing) {
                // Both fields come from one response, and nboListing is updated before nboSources.
                nboListing.value = nboSource.data.proposals
                nboSources.value=nboSource
                listIsLoading.value = false

                authSuccessNBO.value = true
            }

            override fun onFailed(errMsg: String) {
                message.value = errMsg
                listIsLoading.value = false
                authSuccessNBO.value = false
            }
        })
    }
    /**
     * The body has no keyword, amount or is_suki. is_nbo is a JSON boolean, unlike the string
     * is_suki. Success sets loadIsSuccessNBO, so observers of loadIsSuccess are not triggered.
     */
    fun sendLoadNBO(
        mpin: String,
        provider: Provider,
        mobileNo: String,
        planCode: String,
        sessionID: String,
        expID: String,
        proposalID: String
    ) {
        isLoading.value = true

        val source = SessionManager(getApplication<Application>()).getLoggedInUser().mobile
        if (source != null) {
            val sourceNo = "0${source.substring(3)}"

            //mobile targets get a leading 0
            val target = if (provider.details.isMobile) {
                "0$mobileNo"
            } else {
                mobileNo
            }

            val body = JsonObject().apply {
                addProperty("target", target)
                addProperty("source", sourceNo)
                addProperty("provider_id", provider.id)
                addProperty("is_nbo", true)
                addProperty("eload_plan_code", planCode)
                addProperty("session_id", sessionID)
                addProperty("experience_id", expID)
                addProperty("proposal_id", proposalID)
                addProperty("mpin", mpin)

            }

            ELoadRepository(getApplication()).sendLoad(body, object : GenericRequestCallback {
                override fun onSuccess(msg: String) {
                    isLoading.value = false
                    message.value = msg
                    loadIsSuccessNBO.value = true
                }

                override fun onFail(msg: String) {
                    isLoading.value = false
                    errMessage.value = msg
                }
            })
        } else {
            isLoading.value = false
            errMessage.value = "Something went wrong"
        }
    }
    /**
     * Does not raise isLoading itself but lowers it in both callbacks. A failure leaves nbostatus
     * unchanged and posts no message.
     */
    fun getNBOstatus() {
        ELoadRepository(getApplication()).getNBOstatus(object:ELoadDataSource.NBOstatus(){
            override fun onSuccess(data: NBOstatus) {
                nbostatus.value = data.data.status
                isLoading.value = false
            }

            override fun onFailed(msg: String) {
                isLoading.value = false
            }
        })
    }
}
