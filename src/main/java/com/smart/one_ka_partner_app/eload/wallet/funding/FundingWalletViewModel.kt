/*
 * Turns a FundDetail into the JSON request body, runs it through a new FundingWalletRepository,
 * and publishes progress and outcome as LiveData that FundingWalletFragment observes. isLoading
 * brackets the call, fund receives the returned FundDetails and message receives the failure text.
 */
package com.smart.one_ka_partner_app.eload.wallet.funding

import android.app.Application
import android.util.Log

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.smart.one_ka_partner_app.data_source.ELoadDataSource
import com.smart.one_ka_partner_app.models.FundDetail
import com.smart.one_ka_partner_app.models.FundDetails

class FundingWalletViewModel(app: Application) : AndroidViewModel(app) {
    val TAG = FundingWalletViewModel::class.java.simpleName

    val isLoading = MutableLiveData<Boolean>()
    val message = MutableLiveData<String>()
    val fund = MutableLiveData<FundDetails>()

    fun generateFundSummary(fundDetails: FundDetail) {
        val jsonO = JsonObject()
        jsonO.addProperty("amount", fundDetails.amount)
        // payment_channel is fixed; only the amount and biller name come from the input.
        jsonO.addProperty("payment_channel", "Add Fund")
        jsonO.addProperty("payment_biller", fundDetails.billerName)

            setFundSummary(jsonO)
    }

    fun setFundSummary(jsonObject: JsonObject) {
        isLoading.value = true
        FundingWalletRepository(getApplication()).setWalletFund(jsonObject, object :
            ELoadDataSource.FundSummary {
            override fun onSuccess(fundDetailsSummary: FundDetails) {
                Log.d(TAG, "FUND DETAILS $fundDetailsSummary")
                // fund is set before isLoading goes false, so the observer navigates while the
                // dialog is still showing and the dialog closes afterwards.
                fund.value = fundDetailsSummary
                isLoading.value = false
            }

            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })
    }
}
