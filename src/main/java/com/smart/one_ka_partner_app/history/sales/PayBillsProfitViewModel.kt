/*
 * Exposes pay-bills sales and profit results to the UI as LiveData by delegating to
 * PayBillsProfitRepository. Each fetch sets isLoading to true. When the callback fires, it clears
 * isLoading and posts either the SalesProfit to transactionList or the error text to message, so
 * each request produces exactly one of those two updates.
 */
package com.smart.one_ka_partner_app.history.sales

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData

import com.smart.one_ka_partner_app.models.SalesProfit

class PayBillsProfitViewModel (
    app: Application
): AndroidViewModel(app) {

    val TAG: String = PayBillsProfitViewModel::class.java.simpleName

    val isLoading = MutableLiveData<Boolean>()

    val message = MutableLiveData<String>()

    val transactionList = MutableLiveData<SalesProfit>()

    fun getTodayPayBillsProfit() {
        isLoading.value = true

        // A new repository is built on each call, from the application rather than an activity
        // context.
        val payBillsProfitRepository = PayBillsProfitRepository(getApplication<Application>())
        payBillsProfitRepository.getDailyPayBillsProfit(object : SalesProfitDataSource {
            override fun onSuccess(salesProfit: SalesProfit) {
                // Assigning value directly relies on Retrofit delivering enqueue callbacks on the
                // Android main thread, because MutableLiveData.setValue throws on other threads.
                isLoading.value = false
                transactionList.value = salesProfit
            }

            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })
    }

    /**
     * Overlapping calls are not cancelled, so whichever response arrives last decides what
     * transactionList or message holds.
     */
    fun getFilteredPayBillsProfit(filterBy: String, date: String) {
        isLoading.value = true

        val payBillsProfitRepository = PayBillsProfitRepository(getApplication<Application>())
        payBillsProfitRepository.getFilteredPayBillsProfit(filterBy, date,
            object : SalesProfitDataSource {
            override fun onSuccess(salesProfit: SalesProfit) {
                isLoading.value = false
                transactionList.value = salesProfit
            }

            override fun onFailed(errMsg: String) {
                isLoading.value = false
                message.value = errMsg
            }
        })
    }

}
