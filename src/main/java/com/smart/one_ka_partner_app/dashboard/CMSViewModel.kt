/*
 * Loads CMS content through ConsentsRepository and publishes it to observers through
 * MutableLiveData fields. Every public method sets isLoading to true and starts one repository
 * call with an anonymous callback. When the call returns, the callback sets isLoading back to
 * false and either fills one or more result fields or puts the error text in message. Several
 * methods write the same fields, so observers see the result of whichever call finished last. The
 * fields are written with setValue, so both the methods and the callbacks must run on the main
 * thread.
 */
package com.smart.one_ka_partner_app.dashboard

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.data_source.ConsentsDataSource
import com.smart.one_ka_partner_app.models.ConsentData
import com.smart.one_ka_partner_app.models.ConsentsResponse
import com.smart.one_ka_partner_app.models.ContentDetails
import com.smart.one_ka_partner_app.models.TopUpConsentsResponse
import com.smart.one_ka_partner_app.models.TopUpListPartnerMeta
import com.smart.one_ka_partner_app.repositories.ConsentsRepository

import java.util.ArrayList

class CMSViewModel(app: Application) : AndroidViewModel(app) {
    val TAG = CMSViewModel::class.java.simpleName
    val message = MutableLiveData<String>()
    val isLoading = MutableLiveData<Boolean>()

    val authSuccess = MutableLiveData<Boolean>()
    val isSuccess = MutableLiveData<Boolean>()
    var bodyTopUpConsent = MutableLiveData<String>()
    var topUpConsent = MutableLiveData<ContentDetails>()
    val consentData = MutableLiveData<List<ConsentData>>()
    val popUpConsentData = MutableLiveData<List<ConsentData>>()
    var bodyTopUpConsentV2 = MutableLiveData<String>()
    var topUpConsentV3 = MutableLiveData<ContentDetails>()
    val contentAuthSuccess = MutableLiveData<Boolean>()
    val contentStatus = MutableLiveData<Boolean>()
    val sliderAdsConsentData = MutableLiveData<List<ConsentData>>()
    val meta = MutableLiveData<TopUpListPartnerMeta>()


    /**
     * Fetches one content item by id and, on success, publishes its body and its isActive flag. On
     * failure the earlier body and status keep their old values.
     */
    fun getTopUpConsents(contendID: String) {
        isLoading.value = true
        ConsentsRepository(getApplication()).getTopUpConsents(contendID, object : ConsentsDataSource.TopUpConsents() {
            override fun successful(response: TopUpConsentsResponse) {
                bodyTopUpConsent.value = response.consentList.details.body
                contentStatus.value = response.consentList.details.isActive
                isLoading.value = false
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })
    }
    /**
     * Works like getTopUpConsents, but it publishes the body to bodyTopUpConsentV2 and the whole
     * details object to topUpConsent. A failure here also sets contentAuthSuccess to false.
     */
    fun getTopUpConsentsV2(contendID: String) {
        isLoading.value = true
        ConsentsRepository(getApplication()).getTopUpConsents(contendID, object : ConsentsDataSource.TopUpConsents() {
            override fun successful(response: TopUpConsentsResponse) {
                bodyTopUpConsentV2.value = response.consentList.details.body
                topUpConsent.value =response.consentList.details
                isLoading.value = false
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
                contentAuthSuccess.value = false
            }
        })
    }

    /**
     * Uses getTopUpConsentsV3 and fills only topUpConsentV3. bodyTopUpConsentV2 is left untouched.
     */
    fun getTopUpConsentsV3(contendID: String) {
        isLoading.value = true
        ConsentsRepository(getApplication()).getTopUpConsentsV3(contendID, object : ConsentsDataSource.TopUpConsents() {
            override fun successful(response: TopUpConsentsResponse) {
                topUpConsentV3.value =response.consentList.details
                isLoading.value = false
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
                contentAuthSuccess.value = false
            }
        })
    }

    /**
     * Uses the same repository call and writes the same fields as getTopUpConsentsV2, so each
     * overwrites the other's results. Unlike getTopUpConsentsV2, a failure leaves
     * contentAuthSuccess unchanged.
     */
    fun getPromoPopUpConsent(contendID: String) {
        isLoading.value = true
        ConsentsRepository(getApplication()).getTopUpConsents(contendID, object : ConsentsDataSource.TopUpConsents() {
            override fun successful(response: TopUpConsentsResponse) {
                bodyTopUpConsentV2.value = response.consentList.details.body
                topUpConsent.value = response.consentList.details
                isLoading.value = false
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })
    }
    /**
     * Loads one page of a category, passing the page as a string that defaults to "1". isLoading
     * is cleared first and consentData is set before meta. An observer of consentData that reads
     * meta at that moment therefore sees the previous page's meta.
     */
    fun getTopUpListPartner(category: String, page: String = "1") {
        isLoading.value = true
        ConsentsRepository(getApplication()).getContentCategory(category, page, object : ConsentsDataSource.TopUpList() {
            override fun successful(partnerList: List<ConsentData>, metaData: TopUpListPartnerMeta) {
                isLoading.value = false
                getActiveList(partnerList)
                meta.value = metaData
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })
    }
    /**
     * Keeps only entries whose details.isActive is true, in their original order, and always
     * publishes a new list. For example, with three entries where the second is inactive,
     * consentData gets the first and the third. An empty input publishes an empty list.
     */
    private fun getActiveList(partnerList: List<ConsentData>) {
        val tempList: MutableList<ConsentData> = ArrayList()
        for (data in partnerList) {
            if (data.details.isActive) {
                tempList.add(data)
            }
        }
        consentData.value = tempList
    }
    /**
     * Publishes the page unfiltered, so inactive entries are included, and metaData is not used.
     * authSuccess is set to true before popUpConsentData, so its observers run while
     * popUpConsentData still holds the previous list.
     */
    fun getPopUpModalDashboard(category: String, page: String = "1") {
        isLoading.value = true
        ConsentsRepository(getApplication()).getContentCategory(category, page, object : ConsentsDataSource.TopUpList() {
            override fun successful(partnerList: List<ConsentData>, metaData: TopUpListPartnerMeta) {
                authSuccess.value = true
                popUpConsentData.value = partnerList
                isLoading.value = false
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })
    }
    /**
     * Follows the same flow as getPopUpModalDashboard, but the list goes through the same isActive
     * filter as getTopUpListPartner and is published to sliderAdsConsentData.
     */
    fun getSliderAdsDashboard(category: String, page: String = "1") {
        isLoading.value = true
        ConsentsRepository(getApplication()).getContentCategory(category, page, object : ConsentsDataSource.TopUpList() {
            override fun successful(partnerList: List<ConsentData>, metaData: TopUpListPartnerMeta) {
                authSuccess.value = true
                getSliderActiveList(partnerList)
                isLoading.value = false
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })
    }
    private fun getSliderActiveList(partnerList: List<ConsentData>) {
        val tempList: MutableList<ConsentData> = ArrayList()
        for (data in partnerList) {
            if (data.details.isActive) {
                tempList.add(data)
            }
        }
        sliderAdsConsentData.value = tempList
    }
    /**
     * Uses a different repository lookup but writes the same bodyTopUpConsent field as
     * getTopUpConsents. contentStatus is left untouched.
     */
    fun getSelectedConsent(consentID: String) {
        isLoading.value = true
        ConsentsRepository(getApplication()).getSelectedConsent(consentID, object : ConsentsDataSource.TopUpConsents() {
            override fun successful(response: TopUpConsentsResponse) {
                bodyTopUpConsent.value = response.consentList.details.body
                isLoading.value = false
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })
    }
    /**
     * Writes the whole list to consentData without the isActive filter. It shares that field with
     * getTopUpListPartner, so whichever result arrives later replaces the earlier one.
     */
    fun getCmsCategory(category: String) {
        isLoading.value = true

        ConsentsRepository(getApplication()).getCmsCategory(category, object : ConsentsDataSource.Consents {
            override fun successful(response: ConsentsResponse) {
                consentData.value = response.consentList
                isLoading.value = false
            }

            override fun failed(errorMessage: String) {
                isLoading.value = false
                message.value = errorMessage
            }
        })
    }
}
